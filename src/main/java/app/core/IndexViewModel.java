package app.core;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The index of the tab or list entry selected in the player's channel screens, shared by the
 * fragments of one activity, which observe it. It starts at 0.
 */
public class IndexViewModel extends ViewModel {

    private final MutableLiveData<Integer> selectedIndex = new MutableLiveData<>(0);

    public MutableLiveData<Integer> getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex.setValue(index);
    }
}
