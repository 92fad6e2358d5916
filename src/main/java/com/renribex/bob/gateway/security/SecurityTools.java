/*
 * Static helpers for gateway messages: W3C canonicalization of XML bytes without comments, Base64
 * through the package's Base64 class, GZIP compression and decompression of byte arrays, XML
 * Schema validation against a schema file, and SHA-1 digests. The static initializer runs
 * xml-security's Init when the class loads, before any canonicalization. gzipCompression and
 * gzipDecompression layer in-memory, GZIP and buffered streams and move data in chunks through
 * cycleWriteMessage and cycleReadMessage. Both catch any Exception, log it and return null instead
 * of throwing. The methods share only the logger and constants, so each call is independent of the
 * others.
 */
package com.renribex.bob.gateway.security;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.c14n.InvalidCanonicalizerException;
import org.xml.sax.SAXException;

/**
 * <p>
 * Title: BoB
 * </p>
 * 
 * <p>
 * Description: 网关安全性支持类
 * </p>
 */
public class SecurityTools
{
    private static Log log = LogFactory.getLog(SecurityTools.class);

    /**
     * Default chunk size, used by both GZIP methods whenever the caller passes a buffer size of
     * zero or less.
     */
    private static final int BUFFER = 2048;

    private static final String SHA1 = "SHA-1";

    // xml-security的Canonicalizer须先初始化
    static
    {
        org.apache.xml.security.Init.init();
    }

    /**
     * XML按W3C标准化
     * 
     * @param srcByte
     * @return byte[]
     * @throws CanonicalizationException
     * @throws InvalidCanonicalizerException
     * @throws ParserConfigurationException
     * @throws IOException
     * @throws SAXException
     */
    public static byte[] specifyByW3CC14N(byte[] srcByte) throws CanonicalizationException,
            InvalidCanonicalizerException, ParserConfigurationException, IOException, SAXException
    {
        byte[] destByte = null;
        // Parses srcByte as XML and returns its C14N form with comments removed, so inputs
        // differing only in attribute order, quoting or whitespace inside tags yield identical
        // bytes.
        destByte = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS).canonicalize(srcByte);
        return destByte;
    }

    /**
     * base64解码
     * 
     * @param srcByte
     * @return byte[]
     */
    public static byte[] base64Decode(byte[] srcByte)
    {
        byte[] destByte = null;
        // Base64.decode skips characters outside the alphabet but predicts the output length from
        // the input length and trailing '='. For "QUJD" it predicts 3 and decodes 3 bytes. For
        // "QUJD" plus a newline it predicts (5+3)/4*3 = 6, decodes 3, and throws an Error rather
        // than an Exception.
        destByte = Base64.decode(srcByte);
        return destByte;
    }

    /**
     * base64编码
     * 
     * @param srcByte
     * @return byte[]
     */
    public static byte[] base64Encode(byte[] srcByte)
    {
        byte[] destByte = null;
        // Output is 4 characters per started 3-byte group, padded with '=', with no line breaks; 4
        // input bytes give ((4+2)/3)*4 = 8 characters, the last two being '='.
        destByte = Base64.encode(srcByte);
        return destByte;
    }

    /**
     * GZIP 解压缩<br>
     * 参数说明: <br>
     * buffer: 缓冲区大小(字节)，小于等于0时默认为2048 <br>
     * 出现异常时返回null
     */
    public static byte[] gzipDecompression(byte[] srcByte, int buffer)
    {
        byte[] destByte = null;
        int buffersize = 0;// 缓冲区大小

        if (buffer <= 0) buffersize = BUFFER;
        else buffersize = buffer;

        ByteArrayInputStream bais = null;
        BufferedInputStream bis = null;
        GZIPInputStream gzis = null;
        ByteArrayOutputStream baosDest = null;
        try
        {
            bais = new ByteArrayInputStream(srcByte);
            // The GZIPInputStream constructor reads the GZIP header at once, so non-GZIP input
            // fails here and the method returns null via the catch below.
            gzis = new GZIPInputStream(bais);
            bis = new BufferedInputStream(gzis);
            baosDest = new ByteArrayOutputStream();

            // Drains the whole decompressed stream into baosDest in chunks of buffersize bytes.
            cycleReadMessage(bis, baosDest, buffersize);
            destByte = baosDest.toByteArray();

        }
        catch (Exception e)
        {
            if (log.isErrorEnabled())
            {
                log.error("GZIP 解压字节数组异常!", e);
            }
        }
        finally
        {
            // Each stream is closed in its own try so one failed close does not skip the rest;
            // closing the BufferedInputStream also closes the streams it wraps, so the later
            // closes act on closed streams.
            if (bais != null)
            {
                try
                {
                    bais.close();
                }
                catch (IOException e)
                {
                    if (log.isErrorEnabled())
                    {
                        log.error("GZIP 解压缩关闭[ByteArrayInputStream]流异常", e);
                    }
                }
            }
            if (bis != null)
            {
                try
                {
                    bis.close();
                }
                catch (IOException e)
                {
                    if (log.isErrorEnabled())
                    {
                        log.error("GZIP 解压缩关闭[BufferedInputStream]流异常", e);
                    }
                }
            }
            if (gzis != null)
            {
                try
                {
                    gzis.close();
                }
                catch (IOException e)
                {
                    if (log.isErrorEnabled())
                    {
                        log.error("GZIP 解压缩关闭[GZIPInputStream]流异常", e);
                    }
                }
            }
            if (baosDest != null)
            {
                try
                {
                    baosDest.close();
                }
                catch (IOException e)
                {
                    if (log.isErrorEnabled())
                    {
                        log.error("GZIP 解压缩关闭[ByteArrayOutputStream]流异常", e);
                    }
                }
            }

        }
        return destByte;
    }

    /**
     * GZIP 压缩 <br>
     * 参数说明: <br>
     * buffer: 缓冲区大小(字节)，小于等于0时默认为2048 <br>
     * 出现异常时返回null
     */
    public static byte[] gzipCompression(byte[] srcByte, int buffer)
    {
        byte[] destByte = null;

        int buffersize = 0;// 缓冲区大小

        if (buffer <= 0) buffersize = BUFFER;
        else buffersize = buffer;

        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        GZIPOutputStream gzos = null;

        try
        {
            baos = new ByteArrayOutputStream();
            gzos = new GZIPOutputStream(baos);
            bos = new BufferedOutputStream(gzos);
            // Writes srcByte in chunks of buffersize bytes through the buffered stream into the
            // compressor.
            cycleWriteMessage(bos, srcByte, buffersize);
            // Must close before reading baos: closing flushes the buffer and makes
            // GZIPOutputStream emit its remaining deflate data and trailer, without which the
            // result would be truncated GZIP data.
            bos.close();
            destByte = baos.toByteArray();
        }
        catch (Exception e)
        {
            if (log.isErrorEnabled())
            {
                log.error("GZIP 压缩字节数组异常!", e);
            }
        }
        finally
        {
            if (baos != null)
            {
                try
                {
                    baos.close();
                }
                catch (IOException e)
                {
                    if (log.isErrorEnabled())
                    {
                        log.error("GZIP 压缩关闭[ByteArrayOutputStream]流异常", e);
                    }
                }
            }
            if (bos != null)
            {
                try
                {
                    bos.close();
                }
                catch (IOException e)
                {
                    if (log.isErrorEnabled())
                    {
                        log.error("GZIP 压缩关闭[BufferedOutputStream]流异常", e);
                    }
                }
            }
            if (gzos != null)
            {
                try
                {
                    gzos.close();
                }
                catch (IOException e)
                {
                    if (log.isErrorEnabled())
                    {
                        log.error("GZIP 压缩关闭[GZIPOutputStream]流异常", e);
                    }
                }
            }
        }
        return destByte;
    }

    /**
     * 循环读取Stream <br>
     */
    public static void cycleReadMessage(InputStream is, ByteArrayOutputStream baos, int bufferCapacity)
            throws IOException
    {
        int numberRead = 0;
        byte[] buff = null;
        byte[] tmpByte = null;

        // Loops until read returns -1; each pass allocates a fresh buffer. For a 5000-byte stream
        // with capacity 2048, reads may return 2048, 2048 and 904, and the short read is copied
        // into an exact-size array so only the bytes read are written.
        while (true)
        {
            buff = new byte[bufferCapacity];
            numberRead = is.read(buff, 0, bufferCapacity);
            if (numberRead < 0) break;

            if (numberRead < bufferCapacity)
            {
                tmpByte = new byte[numberRead];
                System.arraycopy(buff, 0, tmpByte, 0, tmpByte.length);
                baos.write(tmpByte);
                continue;
            }
            baos.write(buff);
        }

    }

    /**
     * 循环写入Stream <br>
     */
    public static void cycleWriteMessage(OutputStream os, byte[] srcByte, int bufferCapacity) throws IOException
    {
        int len = srcByte.length;
        int count = 0;

        int tmpLen = len;
        // A do-while so that empty input still makes one zero-length write and flush. For 5000
        // bytes and capacity 2048, chunks of 2048, 2048 and 904 are written, each followed by a
        // flush. The capacity must be positive for the loop to advance; the GZIP callers always
        // pass at least 1.
        do
        {
            if (tmpLen <= bufferCapacity)
            {
                os.write(srcByte, count, tmpLen);
                os.flush();
                count += tmpLen;
                tmpLen = 0;
            }
            else
            {
                os.write(srcByte, count, bufferCapacity);
                os.flush();
                count += bufferCapacity;
                tmpLen -= bufferCapacity;
            }
        }
        while (tmpLen != 0);
    }

    /**
     * XML Schema校验
     * 
     * @param srcByte
     *        源字节数组
     * @param validFileNameWithPath
     *        带路径的校验文件名
     * @return true的话就验证通过
     */
    public static boolean SchemaValidator(byte[] srcByte, String validFileNameWithPath)
    {
        boolean schemaValidatorResult = false;
        try
        {
            if (log.isDebugEnabled())
            {
                // new String uses the platform default charset and is built only for this debug
                // message.
                log.debug("Schema validate, validFileNameWithPath is:[" + validFileNameWithPath + "],"
                        + " srcByte is:[" + new String(srcByte) + "]");
            }

            SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            // The schema file is read and compiled again on every call.
            Schema xsdSchema = sf.newSchema(new File(validFileNameWithPath));
            Validator xsdValide = xsdSchema.newValidator();
            // 禁止待校验报文引用外部DTD或Schema；实现不支持这些属性时照常校验
            try
            {
                // An empty string allows no protocol, so the validated message cannot pull in
                // external DTDs or schemas.
                xsdValide.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                xsdValide.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            }
            catch (SAXException e)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Validator does not support external access properties", e);
                }
            }
            // Throws SAXException on the first validation error, so the result becomes true only
            // when the whole document passes. Exceptions other than SAXException and IOException
            // propagate to the caller.
            xsdValide.validate(new StreamSource(new ByteArrayInputStream(srcByte)));
            schemaValidatorResult = true;
        }
        catch (SAXException e)
        {
            if (log.isErrorEnabled())
            {
                log.error("XML Schema校验捕获[SAXException]异常", e);
            }
        }
        catch (IOException e)
        {
            if (log.isErrorEnabled())
            {
                log.error("XML Schema校验捕获[IOException]异常", e);
            }
        }

        return schemaValidatorResult;
    }

    /**
     * SHA1摘要计算
     * 
     * @param srcByte
     *        源字节数组
     * @return byte[]
     */
    public static byte[] SHA1Digest(byte[] srcByte) throws NoSuchAlgorithmException
    {
        byte[] destByte = null;
        // A new MessageDigest per call keeps threads from sharing digest state; digest returns the
        // 20-byte SHA-1 hash of srcByte.
        MessageDigest sha1 = MessageDigest.getInstance(SHA1);
        destByte = sha1.digest(srcByte);
        return destByte;
    }
}
