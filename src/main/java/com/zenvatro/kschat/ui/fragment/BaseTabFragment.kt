/*
 * Tab fragment base class that adds an abstract onViewDisplay hook for subclasses to implement.
 */
package com.zenvatro.kschat.ui.fragment

/**
 * @Description: 对于需要展示的Tab fragment使用该接口
 */
abstract class BaseTabFragment : BaseLoadingFragment(){

    abstract fun onViewDisplay()

}
