// Stand-in for basemvvm's MvvmModel: base of the repositories a view model keeps, with the LiveData their error messages go to.
package com.yizisu.basemvvm.mvvm;

import android.arch.lifecycle.MutableLiveData;

public class MvvmModel {
    private MutableLiveData<String> modelErrorLiveData;

    public MutableLiveData<String> getModelErrorLiveData() {
        return modelErrorLiveData;
    }

    public void setModelErrorLiveData(MutableLiveData<String> modelErrorLiveData) {
        this.modelErrorLiveData = modelErrorLiveData;
    }
}
