/*
 * Callback that reports a newly chosen ProgramRepository sort type.
 */
package com.belretra.viettelphone.listener;

import app.remote.ProgramRepository;

public interface SortChangeCallback {
    void onSortChanged(ProgramRepository.SortType sortType);
}
