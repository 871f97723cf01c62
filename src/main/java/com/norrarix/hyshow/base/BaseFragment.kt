/*
 * Ties a ViewBinding to the fragment's view lifecycle. onCreateView creates the binding,
 * onViewCreated calls initView, and onDestroyView clears it again. Asynchronous callbacks that
 * finish after the view is destroyed must handle a null binding.
 */
package com.norrarix.hyshow.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * Fragment基类：binding只在视图存在期间非空
 */
abstract class BaseFragment<VB : ViewBinding> : Fragment() {

    var binding: VB? = null
        protected set

    abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    abstract fun initView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = getViewBinding(inflater, container)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding drops all references to the destroyed views while the fragment
        // itself may stay alive, for example on the back stack.
        binding = null
    }
}
