package files

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/** A content Uri other apps can read for this downloaded image (res/xml/image_paths.xml). */
fun File.asImageContentURI(context: Context): Uri? =
    FileProvider.getUriForFile(context, "${context.packageName}.images", this)
