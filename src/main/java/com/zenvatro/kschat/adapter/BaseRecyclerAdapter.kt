/*
 * Provides a single-layout RecyclerView adapter backed by a caller-supplied mutable list. setData,
 * addData and clearData change itemList and then redraw every row with notifyDataSetChanged;
 * onCreateViewHolder inflates layoutId, and onBindViewHolder hands the row view, item and position
 * to the bind lambda.
 */
package com.zenvatro.kschat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * One-layout RecyclerView adapter. Each row is inflated from layoutId and bound by a lambda, given
 * either as (itemView, item, position) (this constructor) or as a receiver lambda
 * itemView.(item, position) (the BaseRecyclerAdapter function below).
 */
class BaseRecyclerAdapter<T>(
    private val layoutId: Int,
    val itemList: MutableList<T>,
    private val bindView: (View, T, Int) -> Unit
) : RecyclerView.Adapter<BaseRecyclerAdapter.Holder>() {

    /**
     * Holder adds no fields, so the bind lambda finds child views on the row again at each bind.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Clears, then appends through addData, so the list is notified once. The new items are copied
     * first, so passing itemList itself keeps its items.
     */
    fun setData(list: List<T>) {
        val newItems = ArrayList(list)
        itemList.clear()
        addData(newItems)
    }

    fun addData(list: List<T>) {
        itemList.addAll(list)
        // Even an append redraws every row, with no insert animation.
        notifyDataSetChanged()
    }

    fun clearData() {
        itemList.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout's root LayoutParams are kept.
        return Holder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Every change here calls notifyDataSetChanged, so all rows rebind and receive fresh
        // positions.
        bindView(holder.itemView, itemList[position], position)
    }
}

/**
 * Receiver form of the constructor: inside bindItem, this is the row's item view. A lambda with two
 * parameters picks this function and one with three picks the constructor.
 *
 * It is a function rather than a second constructor because both lambda types compile to
 * Function3, so two constructors would clash on the JVM. The parameter is nullable only so that
 * Kotlin does not see it as a redeclaration of the constructor; callers always pass a lambda.
 */
fun <T> BaseRecyclerAdapter(
    layoutId: Int,
    itemList: MutableList<T>,
    bindItem: (View.(T, Int) -> Unit)?
): BaseRecyclerAdapter<T> =
    BaseRecyclerAdapter(layoutId, itemList) { view: View, item: T, position: Int ->
        bindItem?.invoke(view, item, position)
    }
