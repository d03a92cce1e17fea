package com.valdalor.fatawarazwiya.beans

import java.io.Serializable

/**
 * One volume row of the list: column 0 the thumbnail link, 1 the Urdu title, 2 the title, 3 the PDF link
 * (or the "ADD" / "N/A" marker).
 */
class FatwaDTO(
    var mTitleImgUrls: String,
    var mUrduTitles: String,
    var mTitleNames: String,
    var mPDFUrls: String
) : Serializable
