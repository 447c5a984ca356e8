// Stand-in for MaterialSearchView (com.miguelcatalan:materialsearchview), not served here: a search
// field laid over the toolbar that a menu item opens and that reports what is typed.
package com.miguelcatalan.materialsearchview

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

/**
 * This stub builds a LinearLayout holding an EditText and a text Close button, whereas the
 * library's view extends FrameLayout.
 */
class MaterialSearchView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnQueryTextListener {
        fun onQueryTextSubmit(query: String?): Boolean

        fun onQueryTextChange(newText: String): Boolean
    }

    interface SearchViewListener {
        fun onSearchViewShown()

        fun onSearchViewClosed()
    }

    private val searchText = EditText(context)
    private var queryListener: OnQueryTextListener? = null
    private var searchViewListener: SearchViewListener? = null

    init {
        visibility = GONE
        setBackgroundColor(Color.WHITE)
        searchText.setSingleLine()
        searchText.hint = "Search"
        searchText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        searchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (isSearchOpen()) queryListener?.onQueryTextChange(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })
        searchText.setOnEditorActionListener { _, _, _ ->
            queryListener?.onQueryTextSubmit(searchText.text.toString()) ?: false
        }
        addView(searchText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        val closeButton = Button(context)
        closeButton.text = "Close"
        closeButton.setOnClickListener { closeSearch() }
        addView(closeButton)
    }

    fun setMenuItem(menuItem: MenuItem) {
        menuItem.setOnMenuItemClickListener {
            showSearch()
            true
        }
    }

    fun showSearch() {
        if (isSearchOpen()) return
        // The view becomes visible at once, whereas the library's showSearch() animates the reveal
        // by default.
        visibility = VISIBLE
        searchText.requestFocus()
        searchViewListener?.onSearchViewShown()
    }

    fun closeSearch() {
        if (!isSearchOpen()) return
        visibility = GONE
        searchText.text = null
        searchViewListener?.onSearchViewClosed()
    }

    fun isSearchOpen() = visibility == VISIBLE

    fun setOnQueryTextListener(listener: OnQueryTextListener) {
        queryListener = listener
    }

    fun setOnSearchViewListener(listener: SearchViewListener) {
        searchViewListener = listener
    }
}
