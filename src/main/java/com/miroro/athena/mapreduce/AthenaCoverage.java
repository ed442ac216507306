package com.miroro.athena.mapreduce;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.input.FileSplit;
import org.apache.hadoop.mapreduce.lib.input.TextInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.TextOutputFormat;
import org.apache.hadoop.util.GenericOptionsParser;

public class AthenaCoverage {

	
	
	private static final String COLUMN_DELIMITER = "\u0001";
	private static String startHourtenthEpoch;
	private static String endHourtenthEpoch;

	public static class CoverageMapper extends Mapper<LongWritable, Text, Text, Text> {

		@Override
		protected void setup(Context context) {
			startHourtenthEpoch = context.getConfiguration().get("startHourtenthEpoch");
			endHourtenthEpoch = context.getConfiguration().get("endHourtenthEpoch");
		}

		public void map(LongWritable key, Text value, Context context)
				throws IOException, InterruptedException {
			String visitorId = "";
			String timestamp = "";

			String record = value.toString();
			Splitter splitter = Splitter.on(COLUMN_DELIMITER).trimResults();
			String[] fields = Iterables.toArray(splitter.split(record),
					String.class);
			visitorId = fields[1];
			timestamp = fields[2];

			// records read from the user_features path belong to the master set
			FileSplit fileSplit = (FileSplit) context.getInputSplit();
			String mapperFilePath = fileSplit.getPath().toString();
			if(mapperFilePath.contains("user_features"))
				context.write(new Text(visitorId), new Text("master"));
			// delta records outside the [start, end] window are skipped; a missing bound does not filter
			else if ((startHourtenthEpoch == null || Long.parseLong(timestamp) >= Long.parseLong(startHourtenthEpoch))
					&& (endHourtenthEpoch == null || Long.parseLong(timestamp) <= Long.parseLong(endHourtenthEpoch)))
				context.write(new Text(visitorId), new Text("delta"));

		}
	}

	public static class CoverageReducer extends Reducer<Text, Text, Text, Text>{

		@Override
		public void reduce(Text visitorId, Iterable<Text> values,
				Context context) throws IOException, InterruptedException {

			boolean foundDelta=false, foundMaster=false;
			for (Text value: values){
				if(value.toString().equals("delta") && foundDelta == false){ 
					foundDelta=true; 
					continue;
				}
				else if(value.toString().equals("master") && foundMaster == false){
					foundMaster=true; 
				}
			}
			if (foundDelta)
				context.write(visitorId, new Text(foundMaster ? "covered" : "not_covered"));

		}
	}

	public static void main(String[] args) throws Exception {
		Configuration conf = new Configuration();

		Options options = new Options();
		options.addOption("start_ht_epoch", "start hourtenth epoch", true, "start hourtenth epoch");
		options.addOption("end_ht_epoch", "end hourtenth epoch", true, "end hourtenth epoch");
		GenericOptionsParser parser = new GenericOptionsParser(conf, options, args);
		CommandLine cmd = parser.getCommandLine();

		if (cmd.getOptionValue("start_ht_epoch") != null && !cmd.getOptionValue("start_ht_epoch").isEmpty())
			conf.set("startHourtenthEpoch", cmd.getOptionValue("start_ht_epoch"));

		if (cmd.getOptionValue("end_ht_epoch") != null && !cmd.getOptionValue("end_ht_epoch").isEmpty())
			conf.set("endHourtenthEpoch", cmd.getOptionValue("end_ht_epoch"));

		Job job = new Job(conf, "AthenaCoverage");
		job.setJarByClass(AthenaCoverage.class);

		job.setMapperClass(CoverageMapper.class);
		job.setMapOutputKeyClass(Text.class);
		job.setMapOutputValueClass(Text.class);

		job.setReducerClass(CoverageReducer.class);
		job.setOutputKeyClass(Text.class);
		job.setOutputValueClass(Text.class);

		job.setInputFormatClass(TextInputFormat.class);
		job.setOutputFormatClass(TextOutputFormat.class);

		FileInputFormat.addInputPaths(job, parser.getRemainingArgs()[0]);
		FileOutputFormat.setOutputPath(job, new Path(parser.getRemainingArgs()[1]));

		System.exit(job.waitForCompletion(true) ? 0 : 1);
	}
}
