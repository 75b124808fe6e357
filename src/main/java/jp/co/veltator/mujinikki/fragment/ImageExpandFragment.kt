/*
 * Shows a full-screen, title-less dialog with an image decoded from a file path and a close button
 * that dismisses it. Callers build it through newInstance, which stores the path under
 * BUNDLE_KEY_PHOTO_PATH; onCreateDialog reads it back with requireArguments, so a fragment made
 * without arguments throws.
 */
package jp.co.veltator.mujinikki.fragment

import android.app.Dialog
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import jp.co.veltator.mujinikki.R
import jp.co.veltator.util.LogUtil

class ImageExpandFragment: DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Only logs; the path always comes from the arguments, so a recreated dialog still finds
        // it.
        if(savedInstanceState == null){
            LogUtil.d("[ImageExpandFragment] bundle is null")
        }
        val dialog = Dialog(requireNotNull(context))

        //アクションバーを除外
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        //レイアウト設定
        dialog.setContentView(R.layout.image_expand_view)

        val imagePath = requireArguments().getString(BUNDLE_KEY_PHOTO_PATH)
        // decodeFile returns null for an unreadable or undecodable file, leaving the image view
        // empty.
        val bitmap = BitmapFactory.decodeFile(imagePath)

        val imageView = dialog.findViewById<ImageView>(R.id.imageView)
        imageView.setImageBitmap(bitmap)
        val closeImageBtn = dialog.findViewById<ImageButton>(R.id.close_btn)
        closeImageBtn.setOnClickListener { dialog.dismiss() }

        val window = requireNotNull(dialog.window)
        // A transparent window background, so only the layout's own content shows.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Stretches the window to the full screen instead of wrapping the content's size.
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return dialog
    }

    companion object {
        const val BUNDLE_KEY_PHOTO_PATH = "photo_path"

        @JvmStatic
        fun newInstance(photoPath: String) = ImageExpandFragment().apply {
            arguments = Bundle().apply {
                putString(BUNDLE_KEY_PHOTO_PATH, photoPath)
            }
        }
    }
}
