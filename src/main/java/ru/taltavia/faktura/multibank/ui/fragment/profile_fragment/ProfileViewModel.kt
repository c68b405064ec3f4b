/*
 * Two LiveData holders with setters; both use setValue, so callers must be on the main thread.
 */
package ru.taltavia.faktura.multibank.ui.fragment.profile_fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The signed-in user's name and whether the avatar changed, set by the activity and shown by the
 * profile screen.
 */
class ProfileViewModel : ViewModel() {

    val userNameLiveData = MutableLiveData<String>()
    val userAvatarLiveData = MutableLiveData<Boolean>()

    /**
     * A null name is passed on to observers as it is.
     */
    fun setUserName(userName: String?) {
        userNameLiveData.value = userName
    }

    fun setUserAvatar(isChanged: Boolean) {
        userAvatarLiveData.value = isChanged
    }
}
