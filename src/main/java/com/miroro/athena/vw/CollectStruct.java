/*
 * Hive aggregate that gathers the struct values of a group into one array. The resolver accepts
 * exactly one struct argument. The evaluator deep-copies each incoming struct into a per-group
 * ArrayList buffer in iterate and hands that list out as the partial result. In merge it appends
 * each element of a partial list to the buffer. The final array holds every collected row,
 * duplicates included, in the order the rows were added.
 */
package com.miroro.athena.vw;

import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.hive.ql.exec.UDFArgumentTypeException;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.parse.SemanticException;
import org.apache.hadoop.hive.ql.udf.generic.AbstractGenericUDAFResolver;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDAFEvaluator;
import org.apache.hadoop.hive.serde2.objectinspector.ListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorUtils;
import org.apache.hadoop.hive.serde2.objectinspector.StandardListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfo;

/**
 * UDAF that collects all struct values of a group into an array of structs.
 */
public class CollectStruct extends AbstractGenericUDAFResolver {

  @Override
  public GenericUDAFEvaluator getEvaluator(TypeInfo[] parameters) throws SemanticException {
    if (parameters.length != 1) {
      // For two arguments the error points at index 1, the last argument passed.
      throw new UDFArgumentTypeException(parameters.length - 1, "Exactly one argument is expected.");
    }

    if (parameters[0].getCategory() != ObjectInspector.Category.STRUCT) {
      throw new UDFArgumentTypeException(0, "Only struct type arguments are accepted but "
          + parameters[0].getTypeName() + " was passed as parameter 1.");
    }
    return new CollectStructEvaluator();
  }

  public static class CollectStructEvaluator extends GenericUDAFEvaluator {

    // For PARTIAL1 and COMPLETE: ObjectInspectors for original data
    protected StructObjectInspector input;

    // For PARTIAL2 and FINAL: ObjectInspectors for partial aggregations
    protected StandardListObjectInspector internalMergeOI;
    protected StructObjectInspector si;

    // For PARTIAL1 and PARTIAL2
    protected ListObjectInspector li;

    public CollectStructEvaluator() { }

    @Override
    public ObjectInspector init(Mode m, ObjectInspector[] parameters) throws HiveException {
      super.init(m, parameters);

      // PARTIAL1 receives raw struct rows and emits a list of standard copies of them.
      if (m == Mode.PARTIAL1) {
    	  // init the input object inspectors
    	  input = (StructObjectInspector) parameters[0];
    	  // init output object inspectors
    	  li = ObjectInspectorFactory.getStandardListObjectInspector(ObjectInspectorUtils.getStandardObjectInspector(input));
    	  return li;
         
      } else {

        // COMPLETE mode also receives the raw struct, so it takes the same path as PARTIAL1.
        // PARTIAL2 and FINAL receive the list produced by terminatePartial, and that list's
        // element inspector becomes the input used when copying merged elements.
        if (!(parameters[0] instanceof StandardListObjectInspector)) {
          input = (StructObjectInspector) parameters[0];

          li = ObjectInspectorFactory.getStandardListObjectInspector(
        		  ObjectInspectorUtils.getStandardObjectInspector(input));

          return li;
        } else {
          internalMergeOI = (StandardListObjectInspector) parameters[0];
          input = (StructObjectInspector) internalMergeOI.getListElementObjectInspector();

          li = ObjectInspectorFactory.getStandardListObjectInspector(
              ObjectInspectorUtils.getStandardObjectInspector(input));

          return li;
        }
      }
    }

    /**
     * Holds the standard-object copies collected for one group.
     */
    static class StructListAggregationBuffer implements AggregationBuffer {
      ArrayList<Object> container;
    }

    @Override
    public void reset(AggregationBuffer agg) throws HiveException {
      ((StructListAggregationBuffer) agg).container = new ArrayList<Object>();
    }

    @Override
    public AggregationBuffer getNewAggregationBuffer() throws HiveException {
      StructListAggregationBuffer ret = new StructListAggregationBuffer();
      // Without this reset the container would be null and the first add would throw.
      reset(ret);
      return ret;
    }

    //Mapside
    @Override
    public void iterate(AggregationBuffer agg, Object[] parameters) throws HiveException {
      assert (parameters.length == 1);
      Object s = parameters[0];

      StructListAggregationBuffer myagg = (StructListAggregationBuffer) agg;
      // The struct is copied because Hive may reuse the row object passed to iterate; keeping the
      // bare reference could let later rows overwrite earlier entries.
      putIntoListStruct(s, myagg);

    }

    @Override
    public Object terminatePartial(AggregationBuffer agg) throws HiveException {
      StructListAggregationBuffer myagg = (StructListAggregationBuffer) agg;

      // The partial result is the buffer's own list; merge reads it back through internalMergeOI.
      return myagg.container;
    }

    //Reduceside
    @Override
    public void merge(AggregationBuffer agg, Object partial) throws HiveException {
      StructListAggregationBuffer myagg = (StructListAggregationBuffer) agg;

      // internalMergeOI is set only when init received a list inspector, so merge relies on the
      // PARTIAL2/FINAL init path.
      List<Object> partialResult = (List<Object>) internalMergeOI.getList(partial);

      for(int i = 0; i< partialResult.size();i++)
       putIntoListStruct(partialResult.get(i), myagg);
    }

    @Override
    public Object terminate(AggregationBuffer agg) throws HiveException {
      StructListAggregationBuffer myagg = (StructListAggregationBuffer) agg;

     return myagg.container;

    }

    protected void putIntoListStruct(Object s, StructListAggregationBuffer myagg) {
      // In merge modes input is the list element inspector, so each partial element is copied
      // again before it is stored.
      Object p = ObjectInspectorUtils.copyToStandardObject(s, this.input);

      myagg.container.add(p);
    }

  }
}
