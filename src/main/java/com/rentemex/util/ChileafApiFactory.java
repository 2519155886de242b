/*
 * Returns the ChileafApi from ChileafApiUtil.getInstance, keeping callers on the interface type.
 */
package com.rentemex.util;

public class ChileafApiFactory {

    public static ChileafApi getInstance() {
        return ChileafApiUtil.getInstance();
    }

}
