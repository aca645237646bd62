// Stand-in for the app's media hosts (not part of the app): every poster, backdrop and category
// image the stand-in hands out (and TMDB's image paths) is served here as a small one-colour PNG
// made in code, and every download link as a small file, each request printed on the console.
package standin

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

internal class MediaStandIn(private val catalog: Catalog) {

    /** GET /images/... (backend) and /tmdb/images/... (TMDB): a PNG for any image path. */
    fun image(call: Call) {
        val path = call.exchange.requestURI.path
        val name = path.substringAfterLast('/')
        val categoryId = Regex("/images/category/(\\d+)\\.png$").find(path)?.groupValues?.get(1)?.toLongOrNull()
        val rgb = catalog.categories.firstOrNull { it.id == categoryId }?.color
            ?.removePrefix("#")?.toIntOrNull(16)
            ?: colourOf(name)
        val wide = "/backdrop/" in path || "/category/" in path || name.startsWith("b")
        // TMDB's image host reads the width from the path's size segment (w500 and the like) and
        // serves JPEGs; here that segment is ignored and every image is a PNG of one fixed size,
        // 320×180 for backdrops and categories, 200×300 otherwise.
        val png = if (wide) png(320, 180, rgb) else png(200, 300, rgb)
        call.send(200, "image/png", png, mapOf("Cache-Control" to "max-age=86400"))
    }

    /** GET /files/<name>: a download link's file, honouring a Range header as players send it. */
    fun file(call: Call) {
        val name = call.subPath("/files/")
        val what = catalog.files[name]
        val range = call.exchange.requestHeaders.getFirst("Range")
        if (what == null) {
            println("[stand-in files] ${call.method} /files/$name -> 404")
            throw HttpError(404, fail("file_not_found"))
        }
        val bytes = if (name.endsWith(".srt")) subtitle(what) else video(name)
        val type = if (name.endsWith(".srt")) "application/x-subrip; charset=utf-8" else "video/mp4"
        val m = range?.let { Regex("^bytes=(\\d*)-(\\d*)$").find(it.trim()) }
        if (m == null) {
            println("[stand-in files] ${call.method} /files/$name ($what) -> 200, ${bytes.size} bytes")
            call.send(200, type, bytes, mapOf("Accept-Ranges" to "bytes"))
            return
        }
        val (a, b) = m.destructured
        val start = if (a.isEmpty()) (bytes.size - (b.toIntOrNull() ?: 0)).coerceAtLeast(0) else a.toInt()
        val end = if (a.isEmpty() || b.isEmpty()) bytes.size - 1 else minOf(b.toInt(), bytes.size - 1)
        if (start >= bytes.size || start > end) {
            println("[stand-in files] ${call.method} /files/$name ($what) range $range -> 416")
            call.send(416, type, ByteArray(0), mapOf("Content-Range" to "bytes */${bytes.size}"))
            return
        }
        println("[stand-in files] ${call.method} /files/$name ($what) range $range -> 206")
        call.send(206, type, bytes.copyOfRange(start, end + 1),
            mapOf("Accept-Ranges" to "bytes", "Content-Range" to "bytes $start-$end/${bytes.size}"))
    }

    companion object {
        const val VIDEO_BYTES = 48 * 1024

        /** An MP4 header box ('ftyp') followed by a 'free' box that fills the file. */
        fun video(name: String): ByteArray {
            val buf = ByteBuffer.allocate(VIDEO_BYTES)
            // Only ftyp and free boxes are written, with no moov or mdat box, so unlike a real MP4
            // the file holds no track a player could decode.
            buf.putInt(24).put("ftypisom".toByteArray()).putInt(0x200).put("isommp41".toByteArray())
            buf.putInt(VIDEO_BYTES - 24).put("free".toByteArray())
            buf.put("MoodTV stand-in file $name".toByteArray())
            return buf.array()
        }

        fun subtitle(what: String): ByteArray =
            "1\n00:00:01,000 --> 00:00:04,000\nزیرنویس آزمایشی: $what\n".toByteArray()

        /** A steady mid-bright colour picked from the name, so each image has its own. */
        fun colourOf(name: String): Int {
            val h = name.hashCode()
            fun channel(shift: Int) = 48 + ((h ushr shift) and 0xFF) * 160 / 255
            return (channel(16) shl 16) or (channel(8) shl 8) or channel(0)
        }

        /** A one-colour RGB PNG, written by hand (signature, IHDR, IDAT, IEND). */
        fun png(width: Int, height: Int, rgb: Int): ByteArray {
            val row = ByteArray(1 + width * 3)
            for (x in 0 until width) {
                row[1 + x * 3] = (rgb shr 16).toByte()
                row[2 + x * 3] = (rgb shr 8).toByte()
                row[3 + x * 3] = rgb.toByte()
            }
            val pixels = ByteArrayOutputStream()
            DeflaterOutputStream(pixels).use { z -> repeat(height) { z.write(row) } }
            val header = ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put(8).put(2).put(0).put(0).put(0).array()
            val out = ByteArrayOutputStream()
            DataOutputStream(out).use { d ->
                d.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
                chunk(d, "IHDR", header)
                chunk(d, "IDAT", pixels.toByteArray())
                chunk(d, "IEND", ByteArray(0))
            }
            return out.toByteArray()
        }

        private fun chunk(d: DataOutputStream, type: String, data: ByteArray) {
            val t = type.toByteArray()
            d.writeInt(data.size)
            d.write(t)
            d.write(data)
            d.writeInt(CRC32().apply { update(t); update(data) }.value.toInt())
        }
    }
}
