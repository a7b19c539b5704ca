/*
 * Static string helpers for URL encoding, building small HTML fragments, inspecting file URLs, and
 * formatting dates and hosts. When GSNull.isEmpty reports the input as empty, most methods return
 * an empty string, and getDomain returns null. They print the stack trace of any caught checked
 * exception and return that same default.
 */
package com.pritatra.qtaiwan.common;

import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.webkit.MimeTypeMap;

import com.pritatra.qtaiwan.GSAppDelegate;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringHelper {

    /**
     * Appended after content to force a line break in the generated HTML.
     */
    public static final String HTML_BR_TAG = "</br>" ;
    /**
     * Pixels subtracted from the screen width so an embedded image leaves a margin. For example, a
     * 1080px-wide screen gives a 1060px image.
     */
    static final int PX_PADDING_IMAGE = 20;
    /**
     * Prefixes that isFileTypeUrl matches against the text after a URL's last dot.
     */
    static final String[] FILETYPES = {"pdf", "doc", "ppt", "xls"};

    public static String UTF8Encode(String decode) {
        String _encode = "";
        if (!GSNull.isEmpty(decode)) {
            try {
                _encode = URLEncoder.encode(decode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return _encode;
    }

    public static String UTF8Decode(String encode) {
        String _decode = "";
        if (!GSNull.isEmpty(encode)) {
            try {
                _decode = URLDecoder.decode(encode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return _decode;
    }

    /*
        Linkfy the HTML Content will add a <br/> for a '\n' charstring
     */
    public static String linkfyHTMLString(String content) {
        String result = "";
        if(!GSNull.isEmpty(content)) {
            Spannable sp = new SpannableString(content);
            Linkify.addLinks(sp, Linkify.ALL);
            result = Html.toHtml(sp);
        }

        return result;
    }

    public static String escapeHtmlString(String htmlString) {
        String result = "";

        if (!GSNull.isEmpty(htmlString)){
            // Parsing as HTML and keeping only the plain text drops the tags and decodes entities,
            // leaving just the visible text.
            result = Html.fromHtml(htmlString).toString();
        }

        return result;
    }

    public static String horizontalHTMLString(String content) {
        String result = "";
        if (!GSNull.isEmpty(content)){
            content = content + HTML_BR_TAG ;
            result = content;
        }
        return result;
    }

    public static String horizontalTitleHTMLString(String content) {
        String result = "";
        if (!GSNull.isEmpty(content)) {
            content = "<h2>" + content + "</h2>";
            result = content;
        }
        return result;
    }

    public static String imageWithUrlHTMLString(String imageUrl) {
        String content = "";
        if (!GSNull.isEmpty(imageUrl)) {
            int width = GSAppDelegate.sharedApplication().screenWidth - PX_PADDING_IMAGE;
            content = "<center><img src=\"" + imageUrl + "\" style=\"width:" + width + "px;\"></center></br>" ;
        }
        return content;
    }

    private static String fileTypeWithUrl(String url) {
        String fileType = null;
        if (GSNull.isEmpty(url))
            return  fileType;
        // Splits on literal dots and keeps the last piece, so any query string stays attached:
        // "a/report.pdf?id=1" gives "pdf?id=1". A URL with no dot returns the whole URL.
        String [] seperatedString = url.split("\\.");
        int _lastIndex = seperatedString.length -1;
        fileType = seperatedString[_lastIndex];
        return  fileType;
    }

    public static boolean isFileTypeUrl(String url) {
        String _fileType = fileTypeWithUrl(url);
        if (!GSNull.isEmpty(_fileType)) {
            for(String fileType: FILETYPES){
                // Prefix matching means "pdf?id=1" and "docx" both count as file types, while
                // "txt" does not.
                if(_fileType.startsWith(fileType))
                    return true;
            }
            return false;
        }
        return false;
    }

    public static String mimeTypeOfFile(File file) {
        String _typeUrl = Uri.fromFile(file).toString();
        String extension = MimeTypeMap.getFileExtensionFromUrl(_typeUrl);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(extension);
        if (GSNull.isEmpty(type))
            type = "application/*";
        return type;
    }

    public static String formatDateYMDHMSString(String string) {
        String result = "";
        try {
            // The input must match yyyy-MM-dd HH:mm:ss. DateHelper then reformats the parsed date,
            // and a parse failure yields an empty string.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = formatter.parse(string);
            result = DateHelper.stringYMDFormat(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getDomain(String url){
        if (GSNull.isEmpty(url))
            return null;
        URI uri = null;
        String domain = null;
        try {
            uri = new URI(url);
            // getHost returns null for URIs without an authority, so relative paths yield null as
            // well as unparseable ones.
            domain = uri.getHost();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return domain;
    }
}
