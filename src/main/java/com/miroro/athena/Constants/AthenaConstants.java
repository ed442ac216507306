/*
 * Shared markers for visit chains: a three-asterisk separator, the empty-field placeholder and an
 * empty string.
 */
package com.miroro.athena.Constants;

public class AthenaConstants {
       public static final String VISIT_CHAIN_SEPARATOR = "***";
       public static final String EMPTY_FIELD_VISIT_CHAIN = "#";
       public static final String EMPTY = "";
}
