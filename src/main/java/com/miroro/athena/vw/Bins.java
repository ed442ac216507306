/*
 * A closed numeric interval tagged with an id. inRange returns that id when the value lies within
 * both bounds, inclusive, and -1 otherwise.
 */
package com.miroro.athena.vw;

public class Bins {
	int id;
	float upper_limit;
	float lower_limit;

	public Bins(int lower_limit,int upper_limit,int id){
		this.lower_limit=lower_limit;
		this.upper_limit=upper_limit;
		this.id=id;
	}
	int inRange(float number){

		if(number>=lower_limit && number<=upper_limit){
			return this.id;
		}
		return -1;
	}
}
