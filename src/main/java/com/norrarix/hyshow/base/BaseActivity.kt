/*
 * Inflates the subclass's ViewBinding in onCreate, makes its root the content view, then calls
 * initView. initView can therefore use binding freely.
 */
package com.norrarix.hyshow.base

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

/**
 * Activity基类：创建ViewBinding并设置为内容视图，然后调用initView
 */
abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {

    /**
     * lateinit: reading binding before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: VB
        protected set

    abstract fun getViewBinding(inflater: LayoutInflater): VB

    open fun initView() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = getViewBinding(layoutInflater)
        setContentView(binding.root)
        initView()
    }
}
