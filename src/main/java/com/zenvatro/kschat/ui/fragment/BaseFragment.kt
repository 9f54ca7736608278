package com.zenvatro.kschat.ui.fragment

import androidx.fragment.app.Fragment

/**
 * @Description: 基础Fragment
 */
open class BaseFragment : Fragment()
