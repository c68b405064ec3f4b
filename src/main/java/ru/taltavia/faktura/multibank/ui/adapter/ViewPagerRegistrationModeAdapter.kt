/*
 * Builds the pages of a login/registration pager. Without registration settings every page is a
 * login page. Otherwise, the page at loginPageNumber is the login page and each other page is a
 * registration form for modes[position]. The page count comes from modes, and titles is indexed by
 * the same position, so titles needs at least modes.size entries.
 */
package ru.taltavia.faktura.multibank.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import ru.taltavia.faktura.multibank.model.RegistrationSettings
import ru.taltavia.faktura.multibank.ui.fragment.login_fragment.LoginByPhoneNumberFragment
import ru.taltavia.faktura.multibank.ui.fragment.login_fragment.LoginFragment
import ru.taltavia.faktura.multibank.ui.fragment.registration_mode_fragment.RegistrationFormFragment

class ViewPagerRegistrationModeAdapter(
    private val modes: List<Int>,
    private val titles: List<String>,
    private val registrationSetting: RegistrationSettings?,
    private val loginPageNumber: Int,
    fragmentManager: FragmentManager,
    private val isLoginPhoneNumber: Boolean
) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return if (registrationSetting == null) {
            getLoginFragment(isLoginPhoneNumber)
        } else when (position) {
            // With three modes and loginPageNumber 1, the pages are form(modes[0]), login,
            // form(modes[2]). If loginPageNumber is outside that range, no login page appears.
            loginPageNumber -> getLoginFragment(isLoginPhoneNumber)
            else -> RegistrationFormFragment.newInstance(modes[position], registrationSetting)
        }
    }

    override fun getCount() = modes.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    private fun getLoginFragment(isLoginPhoneNumber: Boolean): Fragment {
        // isLoginPhoneNumber chooses between phone-number login and the standard login fragment.
        return if (isLoginPhoneNumber) LoginByPhoneNumberFragment() else LoginFragment.newInstance()
    }

}
