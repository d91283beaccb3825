package com.ibm.wbe.model;

/**
 * Status codes combine as bit flags, so 3 carries both the minor and the severe bit.
 */
public class LoadStatus
{
    /**
     * Load completed without error.
     */
    public static final int Load_Ok = 0;
    /**
     * Load completed, but the file may differ from the original.
     */
    public static final int Load_Minor_Error = 1;
    /**
     * Load failed completely, the container will be empty.
     */
    public static final int Load_Severe_Error = 2;
    

    static boolean LoadOk( int loadStatus )
    {
        // Only the severe bit matters: status 1 is OK (1 & 2 = 0), while status 3 is not (3 & 2 =
        // 2).
        return (loadStatus & Load_Severe_Error) != Load_Severe_Error;
    }
}
