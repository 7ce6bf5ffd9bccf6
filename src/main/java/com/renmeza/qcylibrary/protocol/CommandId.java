/*
 * Holds numeric command identifiers as protected constants, visible only within this package and
 * to subclasses.
 */
package com.renmeza.qcylibrary.protocol;

public class CommandId {
   protected static final int COMMAND_BASE_4 = 4100;
   protected static final int COMMAND_BASE_2 = 4098;
   protected static final int COMMAND_BASE_5 = 4101;
   protected static final int COMMAND_EXTENDED_1 = 4114;
   protected static final int COMMAND_BASE_3 = 4099;
   protected static final int COMMAND_BASE_1 = 4097;
   protected static final int COMMAND_EXTENDED_2 = 4115;
}
