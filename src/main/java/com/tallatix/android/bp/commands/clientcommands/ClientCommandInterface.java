/*
 * Common type for client notification singletons, which also inherit the binary command constants.
 */
package com.tallatix.android.bp.commands.clientcommands;

import com.tallatix.android.bp.utils.IAhaBinaryConstants;

public interface ClientCommandInterface extends IAhaBinaryConstants {

   void frameResponse();

}
