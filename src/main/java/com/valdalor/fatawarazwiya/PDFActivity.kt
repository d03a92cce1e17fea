/*
 * Opens the PDF file whose path arrives in the "Path_File" extra and shows its pages in a vertical
 * RecyclerView. onCreate initializes the PdfBox resource loader, loads the whole document once,
 * and hands a PDFRenderer over it, with the page count, to PageAdapter. The adapter renders a page
 * to a bitmap only when its row is bound. The loaded document is kept in a field so onDestroy can
 * close it, and the renderer reads from it until then.
 */
package com.valdalor.fatawarazwiya

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer
import java.io.File

/** Shows a downloaded volume (extra "Path_File"): each page is rendered to a bitmap as it comes into view. */
class PDFActivity : AppCompatActivity() {
    private var document: PDDocument? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // A missing extra throws here through !!, so whatever starts this screen must pass
        // "Path_File".
        val file = File(intent.getStringExtra("Path_File")!!)
        supportActionBar!!.title = file.name
        // PdfBox-Android needs its resources initialized before any document is loaded.
        PDFBoxResourceLoader.init(applicationContext)
        // Loading runs on the main thread and throws an IOException if the file can't be read or
        // parsed.
        val pdf = PDDocument.load(file)
        document = pdf
        val pagesRV: RecyclerView = findViewById(R.id.pagesRV)
        pagesRV.layoutManager = LinearLayoutManager(this)
        pagesRV.adapter = PageAdapter(PDFRenderer(pdf), pdf.numberOfPages)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onDestroy() {
        // This closes the document the renderer reads from. The field is still null only if
        // onCreate stopped before the assignment.
        document?.close()
        super.onDestroy()
    }

    class PageAdapter(private val renderer: PDFRenderer, private val pageCount: Int) :
        RecyclerView.Adapter<PageAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val page = ImageView(parent.context)
            // Full width and wrap-content height, together with adjustViewBounds, let each page
            // keep its aspect ratio as it scales to the row's width.
            page.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            page.adjustViewBounds = true
            return ViewHolder(page)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Each bind renders synchronously on the main thread at the renderer's default scale.
            // The position is the zero-based page index, so position 0 is page 1.
            holder.page.setImageBitmap(renderer.renderImage(position))
        }

        override fun getItemCount(): Int = pageCount

        class ViewHolder(val page: ImageView) : RecyclerView.ViewHolder(page)
    }
}
