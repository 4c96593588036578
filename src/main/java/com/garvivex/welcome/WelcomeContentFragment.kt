/*
 * Shows one welcome slide: an optional image, a title and a description passed in through fragment
 * arguments. newInstance stores the three strings in a Bundle; onCreate reads them back, and
 * onViewCreated, once the view exists, decodes the image string as ImageModel JSON with Gson and
 * fills the views. An image whose url matches an http or https pattern is loaded by Glide with a
 * loader placeholder. Any other url is parsed as an integer and passed to XImage, and a url that
 * fails to parse hides the image.
 */
package com.garvivex.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.garvivex.R
import com.garvivex.core.XImage
import com.garvivex.models.GenericPopUpModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.jvm.JvmStatic

/**
 * Argument keys shared by newInstance and onCreate; changing one side without the other leaves the
 * matching field null.
 */
private const val ARG_IMG = "wlc_image"
private const val ARG_TITLE = "wlc_title"
private const val ARG_DESC = "wlc_desc"

/**
 * A simple [Fragment] subclass.
 * Use the [WelcomeContentFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class WelcomeContentFragment : Fragment() {
    /**
     * Filled in onCreate and read in onViewCreated; each field stays null if its argument is
     * absent, and the matching view then keeps its inflated content.
     */
    private var imgJson: String? = null
    private var titleStr: String? = null
    private var descStr: String? = null

    private val pattern = "(http|https)://.*".toRegex()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            imgJson = it.getString(ARG_IMG)
            titleStr = it.getString(ARG_TITLE)
            descStr = it.getString(ARG_DESC)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_welcome_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imgJson?.let {
            val imgModel: GenericPopUpModel.ImageModel = Gson().fromJson<GenericPopUpModel.ImageModel>(
                it,
                object : TypeToken<GenericPopUpModel.ImageModel>(){}.type
            )
            // When status is false, the whole image container is set to GONE and the url is never
            // read.
            if (imgModel.status) {
                if (pattern.containsMatchIn(imgModel.url)) {
                    Glide.with(requireActivity())
                        .load(imgModel.url)
                        .placeholder(R.drawable.gif_loader)
                        .into(requireView().findViewById<ImageView>(R.id.ivWelcomeImg))
                } else {
                    // The finishing check and the try block apply only to the integer path; a
                    // non-number such as "abc" throws NumberFormatException and leaves an
                    // INVISIBLE image that still takes up its space.
                    if (!requireActivity().isFinishing) {
                        try {
                            XImage.with(requireContext())
                                .load(imgModel.url.toInt())
                                .into(requireView().findViewById<ImageView>(R.id.ivWelcomeImg), imgModel.is_gif())
                            requireView().findViewById<ImageView>(R.id.ivWelcomeImg).visibility = View.VISIBLE
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                            requireView().findViewById<ImageView>(R.id.ivWelcomeImg).visibility = View.INVISIBLE
                        }
                    } else {
                        requireView().findViewById<ImageView>(R.id.ivWelcomeImg).visibility = View.INVISIBLE
                    }
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.llImage).visibility = View.GONE
            }
        }
        titleStr?.let {
            requireView().findViewById<TextView>(R.id.tvWelcomeTitle).text = it
        }
        descStr?.let {
            requireView().findViewById<TextView>(R.id.tvWelcomeDesc).text = it
        }

    }

    companion object {
        /**
         * Lets Java callers write WelcomeContentFragment.newInstance without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(img: String, title: String, desc: String) =
            WelcomeContentFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_IMG, img)
                    putString(ARG_TITLE, title)
                    putString(ARG_DESC, desc)
                }
            }
    }
}
