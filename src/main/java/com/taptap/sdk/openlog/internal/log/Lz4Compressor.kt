/*
 * Compresses request bodies with the LZ4 fast compressor from the pure-Java LZ4 instance.
 */
package com.taptap.sdk.openlog.internal.log

import com.taptap.sdk.kit.internal.http.hanlder.BodyCompressor
import net.jpountz.lz4.LZ4Factory

class Lz4Compressor: BodyCompressor {
    override fun compress(content: ByteArray): ByteArray {
        return LZ4Factory.fastestJavaInstance().fastCompressor().compress(content)
    }
}
