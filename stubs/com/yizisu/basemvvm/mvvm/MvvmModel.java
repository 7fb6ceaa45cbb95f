// Stand-in for basemvvm's MvvmModel: a data source whose errors go to the LiveData its view model gives it.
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
