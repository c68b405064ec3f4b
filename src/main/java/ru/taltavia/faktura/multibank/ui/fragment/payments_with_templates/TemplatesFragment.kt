/*
 * Shows every template in a two-column grid, using the vertical adapter. Its data comes from a
 * TemplatesViewModel scoped to the host activity, so other fragments using the same activity share
 * it. onViewCreated installs the layout manager and adapter before the observers, because
 * setTemplatesObserve reads the adapter back from the RecyclerView. When needStartRequest becomes
 * true, the fragment sends GetTemplatesRequest and puts the adapter into shimmer mode. Each
 * templatesList value replaces both the adapter data and the local list that clicks use.
 */
package ru.taltavia.faktura.multibank.ui.fragment.payments_with_templates

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.request.GetTemplatesRequest
import ru.taltavia.faktura.multibank.model.CategoryType
import ru.taltavia.faktura.multibank.model.PaymentItem
import ru.taltavia.faktura.multibank.model.Template
import ru.taltavia.faktura.multibank.ui.dialog.ModeDialog
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface

class TemplatesFragment : DataDroidFragment() {

    private lateinit var mViewModel: TemplatesViewModel
    /**
     * Null until the first templatesList value arrives; the click handler dereferences it with !!.
     */
    private var templates: ArrayList<Template>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.templates_fragment, container, false)
    }

    override fun getViewState(): ViewStateInterface? {
        return null
    }

    override fun setTitle() {
        setTitle(R.string.templates)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recycler_templates).layoutManager =
            GridLayoutManager(context, 2)

        val templatesAdapter = TemplatesAdapterRecycler(isHorizontal = false) { view, position ->
            onCategoryOrTemplateClick(
                this@TemplatesFragment,
                templates!![position], view
            )
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_templates).adapter = templatesAdapter

        // Uses activity scope, so the list and the request flag survive this fragment's view being
        // recreated; the !! throws if the fragment is detached.
        mViewModel = ViewModelProviders.of(lifecycleActivity!!).get(TemplatesViewModel::class.java)

        // Must follow the adapter assignment, because the observer setup casts the RecyclerView's
        // adapter.
        setTemplatesObserve()
    }

    private fun onCategoryOrTemplateClick(host: BaseFragment, item: Any, view: View) {
        // A PaymentItem opens its own form fragment; any other item must be a CategoryType, or the
        // cast throws ClassCastException.
        val subFragment = if (item is PaymentItem) item.formFragment
            else CategoryType.getPayFragmentByCategory(view, host.context, item as CategoryType)

        // A null sub-fragment does nothing. A ModeDialog is added with a null host argument, and
        // everything else with the host fragment.
        subFragment?.let { host.addToBackStack(it, if (subFragment is ModeDialog) null else host) }
    }

    private fun setTemplatesObserve() {
        val templatesAdapter =
            requireView().findViewById<RecyclerView>(R.id.recycler_templates).adapter as TemplatesAdapterRecycler
        val templatesListObserver = Observer<ArrayList<Template>> {
            templates = it
            templatesAdapter.setTemplates(templates as MutableList<Template>)
        }
        // With viewLifecycleOwner the observer is removed when the view is destroyed. LiveData
        // delivers the current value on observe, so the view model's initial empty list binds at
        // once.
        mViewModel.templatesList.observe(viewLifecycleOwner, templatesListObserver)

        val needStartRequestObserver = Observer<Boolean> {
            if (it) {
                sendRequest(GetTemplatesRequest().addListener(PaymentsWithTemplatesFragment.TemplatesRequestListener(this, mViewModel)))
                // Called after sending, so the grid shows shimmer rows until the listener's result
                // reaches templatesList.
                templatesAdapter.startLoadedData()
            }
        }
        mViewModel.needStartRequest.observe(viewLifecycleOwner, needStartRequestObserver)
    }
}
