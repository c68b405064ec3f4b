/*
 * Holds two LiveData flags for a map screen: whether any points exist, set through checkPoints,
 * and a request to refresh the map fragment, raised by needUpdateMap.
 */
package ru.taltavia.faktura.multibank.map

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MapViewModel : ViewModel() {
    private val _hasPointsMap = MutableLiveData<Boolean>()
    val hasPointsMap: LiveData<Boolean> = _hasPointsMap
    private val _needUpdateMapFragment = MutableLiveData<Boolean>()
    val needUpdateMapFragment: LiveData<Boolean> = _needUpdateMapFragment

    fun checkPoints(hasPoints: Boolean) {
        _hasPointsMap.value = hasPoints
    }

    fun needUpdateMap() {
        // Setting value has to happen on the main thread.
        _needUpdateMapFragment.value = true
    }
}
