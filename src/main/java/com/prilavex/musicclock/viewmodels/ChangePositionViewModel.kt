/*
 * Exposes the saved clock position as LiveData, read once from the repository when the view model
 * is created.
 */
package com.prilavex.musicclock.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import repository.CommonRepository

class ChangePositionViewModel(application: Application, private val repository: CommonRepository) : AndroidViewModel(application) {
    private val _position = MutableLiveData<Int>()
    val position: LiveData<Int> = _position

    init {
        viewModelScope.launch(Dispatchers.IO) {
            // postValue is needed because this runs on an IO thread; position holds no value until
            // the post arrives.
            _position.postValue(repository.clockPosition)
        }
    }
}
