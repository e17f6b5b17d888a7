/*
 * Callback pair through which an implementer handles either a confirm or a cancel outcome.
 */
package com.belretra.viettelottcommons.dialog;

public interface ActionListener {
    void onConfirm();
    void onCancel();
}
