/*
 * Delivers a CategoryWidget on success, or an error string on failure.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.stationmanager.CategoryWidget;

public interface ICategoryWidgetRequestListener {
    void onResponse(CategoryWidget categoryWidget);

    void onErrorResponse(String error);
}
