/*
 * Hive function that turns one visitor's feature rows into a single labelled text line. initialize
 * checks the five arguments: a visitor id string, a boolean conversion flag, an array of feature
 * structs with category and feature fields, an array of category structs, and an array of feature
 * definition structs. It keeps their inspectors. evaluate copies the lists and calls
 * getFormattedString. That method builds an EventCategory and a FeaturesMap on every call, then
 * uses getFeatureTags to turn each feature row into a category token followed by bin ids. The
 * segments are joined with " |" and prefixed by a label taken from the conversion flag.
 */
package com.miroro.athena.vw;

import java.util.ArrayList;

import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.exec.UDFArgumentTypeException;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF;
import org.apache.hadoop.hive.serde2.objectinspector.ListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.PrimitiveObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.StructField;
import org.apache.hadoop.hive.serde2.objectinspector.StructObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;

public class VWFormatedInput extends GenericUDF {

  protected ObjectInspector[] argumentOIs;

  ListObjectInspector featuresInspector;
  ListObjectInspector categoriesInspector;
  ListObjectInspector featureDefinitionsInspector;

  PrimitiveObjectInspector visitorIdInspector;
  PrimitiveObjectInspector conversionInspector;

  StructObjectInspector featureStructInspector;
  StructObjectInspector categoryStructInspector;
  StructObjectInspector featureDefinitionStructInspector;

  /* Validates the five arguments and keeps their object inspectors; returns a string */
  @Override
  public ObjectInspector initialize(ObjectInspector[] ois) throws UDFArgumentException {

    argumentOIs = ois;

    if (ois.length != 5) {
      throw new UDFArgumentException("5 arguments needed, found " + ois.length);
    }

    // Only the first two arguments are tested as primitives here; their exact types are checked
    // after the casts below.
    if (!(ois[0].getCategory().equals(ObjectInspector.Category.PRIMITIVE)) || !(ois[1].getCategory().equals(ObjectInspector.Category.PRIMITIVE))) {
      throw new UDFArgumentTypeException(0,
          "Argument 0,1,3,4 of function "
          + this.getClass().getCanonicalName() + " must be " + "Primitives"
          + ", but Argument 0 is of type"
          + ois[0].getTypeName()+", and Argument 1 is of type"+ ois[1].getTypeName());
    }

    if (!(ois[2].getCategory().equals(ObjectInspector.Category.LIST)) || !(ois[3].getCategory().equals(ObjectInspector.Category.LIST)) || !(ois[4].getCategory().equals(ObjectInspector.Category.LIST))) {
      throw new UDFArgumentTypeException(0,
          "Argument 2  of function "
          + this.getClass().getCanonicalName() + " must be "
          + "array" + ", but Argument 2 is of type"
          + ois[2].getTypeName());
    }

    featuresInspector = (ListObjectInspector) ois[2];
    categoriesInspector = (ListObjectInspector) ois[3];
    featureDefinitionsInspector = (ListObjectInspector) ois[4];
    visitorIdInspector = (PrimitiveObjectInspector) ois[0];
    conversionInspector = (PrimitiveObjectInspector) ois[1];

    // Argument 0 must be a string because evaluate casts its Java object to String.
    if (visitorIdInspector.getPrimitiveCategory() != PrimitiveObjectInspector.PrimitiveCategory.STRING) {
      throw new UDFArgumentTypeException(0, "Argument 0 of function " + this.getClass().getCanonicalName() + " must be "
          + "string" + ", but " + ois[0].getTypeName() + " was found.");
    }

    if (conversionInspector.getPrimitiveCategory() != PrimitiveObjectInspector.PrimitiveCategory.BOOLEAN) {
      throw new UDFArgumentTypeException(0, "Argument 0 of function " + this.getClass().getCanonicalName() + " must be "
          + "boolean" + ", but " + ois[0].getTypeName() + " was found.");
    }

    if (featuresInspector.getListElementObjectInspector().getCategory() != ObjectInspector.Category.STRUCT) {
      throw new UDFArgumentTypeException(0,
          "Argument 1 of function " + this.getClass().getCanonicalName()
          + " must be " + "an array of structs "
          + " but is an array of "
          + featuresInspector.getListElementObjectInspector().getCategory().name());
    }

    if (categoriesInspector.getListElementObjectInspector().getCategory() != ObjectInspector.Category.STRUCT) {
      throw new UDFArgumentTypeException(0,
          "Argument 1 of function " + this.getClass().getCanonicalName()
          + " must be " + "an array of structs "
          + " but is an array of "
          + categoriesInspector.getListElementObjectInspector().getCategory().name());
    }

    featureStructInspector = (StructObjectInspector) featuresInspector.getListElementObjectInspector();
    categoryStructInspector = (StructObjectInspector) categoriesInspector.getListElementObjectInspector();
    featureDefinitionStructInspector = (StructObjectInspector) featureDefinitionsInspector.getListElementObjectInspector();

    // The result is a Java String, matching what getFormattedString returns.
    return PrimitiveObjectInspectorFactory.javaStringObjectInspector;
  }

  @Override
  public Object evaluate(DeferredObject[] dos) throws HiveException {
    if (dos == null || dos.length !=5)
    {
      throw new HiveException("received " + ((dos == null)?"null":dos.length+" elements instead of 5"));
    }

    // A null conversion or list gives null.
    if (dos[1].get() == null || dos[2].get() == null || dos[3].get() == null || dos[4].get() == null)
      return null;
    // The lists are copied into ArrayLists because EventCategory and FeaturesMap take ArrayList
    // parameters.
    ArrayList<Object> features = new ArrayList<Object>(featuresInspector.getList(dos[2].get()));
    ArrayList<Object> cat_arr = new ArrayList<Object>(categoriesInspector.getList(dos[3].get()));
    ArrayList<Object> feature_arr = new ArrayList<Object>(featureDefinitionsInspector.getList(dos[4].get()));
    // A null visitor id isn't rejected and appears as "null" in the label.
    String visitor_id = (String) visitorIdInspector.getPrimitiveJavaObject(dos[0].get());
    // Unboxing cannot meet null here because dos[1] was checked above.
    boolean conversion = (Boolean) conversionInspector.getPrimitiveJavaObject(dos[1].get());

    String result = getFormattedString(visitor_id,conversion,features,cat_arr,feature_arr);

    return result;
  }

  String getFormattedString(String visitor_id, boolean conversion, ArrayList<Object> features,
      ArrayList cat_arr, ArrayList feature_arr) {
    String result="";
    // The lookups are rebuilt for every row, so each row carries its own category and feature
    // definitions.
    EventCategory cats=new EventCategory(cat_arr,categoryStructInspector); //o_arr, elOi

    FeaturesMap fmap=new FeaturesMap(feature_arr, featureDefinitionStructInspector); 

    StructField field1 = featureStructInspector.getStructFieldRef("category");
    StructField field2 = featureStructInspector.getStructFieldRef("feature");

    for(Object o:features){
      String cat_key=null;
      String feature_str=null;
      if (featureStructInspector.getStructFieldData(o, field1)!=null){
        cat_key=featureStructInspector.getStructFieldData(o, field1).toString();
      }
      if (featureStructInspector.getStructFieldData(o, field2)!=null){
        feature_str=featureStructInspector.getStructFieldData(o, field2).toString();
      }
      // Feature structs missing either field contribute nothing.
      if(cat_key!=null && feature_str!=null){
        String r=getFeatureTags(cat_key,feature_str,cats,fmap);
        // A null segment means no value in that feature string was positive.
        if(r!=null){
          result=result+r+" |";
        }
      }
    }
    // This strips the trailing " |". For example, "shoes 11 |bags 12 |" becomes "shoes 11 |bags
    // 12", while an empty result stays empty.
    if(result.length()>4){
      result=result.substring(0, result.length()-2);
    }
    // Visitor "v42" with conversion true and one segment gives "1 '1_v42 |shoes 11"; with
    // conversion false it gives "-1 '-1_v42 |shoes 11".
    if(conversion)
      result="1 '1_"+visitor_id+" |"+ result;
    else
      result="-1 '-1_"+visitor_id+" |"+result;

    return result;
  }

  String getFeatureTags(String cat_key, String str,EventCategory cats,FeaturesMap fmap){
    // Known categories map to their lowercase name; every other category becomes "other".
    String cat_id=cats.getkey(cat_key.toLowerCase());
    // The feature string holds "name#value" pairs separated by ":". For example,
    // "price#12.5:views#0" yields only price's bin id, because 0 is not positive.
    String s[]=str.split(":");
    String ret_result="";
    for(int i=0;i<s.length;i++){
      String f[]=s[i].split("#");
      float fl =Float.parseFloat(f[1]);
      if(fl>0){
        // Every name with a positive value must be defined in argument 4, since getFeature returns
        // null for unknown names.
        FeatureWithBins fw=fmap.getFeature(f[0]);
        String res=fw.getId(fl,cat_id)+"";
        ret_result = ret_result+" "+res;
      }
    }
    // Each appended id adds at least two characters (" N"), so a length under 2 means nothing was
    // added.
    if(ret_result.length()<2){
      return null;
    }

    // Whitespace in the category becomes underscores, so "home decor" is written as one token,
    // "home_decor".
    cat_id=cat_id.replaceAll("\\s+", "_");
    ret_result=cat_id+ret_result;

    return ret_result;
  }


  /*Builds a generic string representation of the class*/
  @Override
  public String getDisplayString(String[] children) {
    // Only the first argument expression appears in the display string.
    return(children == null)?null:getClass().getCanonicalName() + "(" + children[0] + ")";
  }
}
