package ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.SimpleImgAndTextRecourseModel
import ru.taltavia.faktura.multibank.ui.adapter.ProductActionsAdapter
import ru.taltavia.faktura.multibank.ui.dialog.ProgressDialogFragment
import ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment.ProductDetailViewModelGoogle

abstract class ProductPage():Fragment(){

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.product_actions_fragment, container, false)
    }

    lateinit var mViewModel: ProductDetailViewModelGoogle
    abstract fun getList():MutableLiveData<ArrayList<SimpleImgAndTextRecourseModel>>

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the host fragment, so sibling pages under the same host
        // share one instance and its lists.
        mViewModel = ViewModelProviders.of(getHostFragment()).get(ProductDetailViewModelGoogle::class.java)

        requireView().findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = LinearLayoutManager(this@ProductPage.context)
            // getList reads mViewModel, so it must run after the assignment above.
            val list = getList()
            // The adapter starts from the current value, or an empty list when none is set yet,
            // and later values arrive through the observer.
            val adapter = ProductActionsAdapter(list.value ?: arrayListOf(),::onClick).apply {
                // Observing with the view lifecycle as owner ends the subscription when the
                // view is destroyed, even if the fragment survives.
                list.observe(viewLifecycleOwner, Observer {
                  updateData(it)
                })
            }
            this.adapter = adapter
        }

    }

    //Добыть реально хоста в который вложен фрашмент
    private fun getHostFragment(): Fragment {
        //Если активен progressDialog, то нужно брать Хоста на уровень ниже активной
        val hostFragment: Fragment
        // a page of the detail's pager is nested in it: that is its host, whatever lies on top
        parentFragment?.let { return it }

        // Picks the last fragment in the activity manager; when a progress dialog is on top, the
        // one just below it is taken instead. Throws if the list is empty, or if the dialog is the
        // only fragment.
        if (requireActivity().supportFragmentManager.fragments.last() is ProgressDialogFragment) {
            hostFragment =
                requireActivity().supportFragmentManager.fragments[requireActivity().supportFragmentManager.fragments.size - 2]

        } else {
            hostFragment = requireActivity().supportFragmentManager.fragments.last()

        }
        return hostFragment

    }

    /**
     * Must be set before any item is clicked; otherwise onClick throws because the field is
     * lateinit.
     */
    lateinit var listener : (Int)->Unit
    private fun onClick(@IdRes idListener:Int){
        listener.invoke(idListener)
    }


}
