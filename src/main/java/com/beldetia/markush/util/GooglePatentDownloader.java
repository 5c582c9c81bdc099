package com.beldetia.markush.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GooglePatentDownloader {

    private static final String RESOURCES_DIR_NAME = "resources";
    private static final String USER_AGENT = "BeldeTiaPatentDownloader";
    private static final String GOOGLE_PATENT_URL = "http://www.google.com/patents/";
    private static final String RESOURCE_HOST = "http://www.google.co.in";
    /** The system property that points the downloader at another patent site (its base URL). */
    public static final String PATENT_URL_PROPERTY = "beldetia.patent.url";
    private static final String DEFAULT_LANG = "en";
    private static final String LANG_REGEXP = ".*cl=([a-z][a-z]).*";
    private final String urlString;
    private final File targetFile;
    private final File targetFolder;
    private final File resourceDir;
    private final String patentNumber;
    private Document doc;
    private Element pdfElement;
    private boolean originalLang = false;

    private final static Logger LOGGER = Logger.getLogger(GooglePatentDownloader.class.getName());

    public GooglePatentDownloader(File targetFile, String patentNumber) {
        // get rid of whitespaces
        this.patentNumber = patentNumber.replaceAll("\\s", "");
        this.targetFile = targetFile;
        targetFolder = targetFile.getParentFile();
        resourceDir = new File(targetFolder, RESOURCES_DIR_NAME);
        this.urlString = getPatentUrl() + this.patentNumber;
    }

    private static String getPatentUrl() {
        return System.getProperty(PATENT_URL_PROPERTY, GOOGLE_PATENT_URL);
    }

    /** Root-relative resources come from the patent site's host. */
    private static String getResourceHost() {
        String url = System.getProperty(PATENT_URL_PROPERTY);
        return url == null ? RESOURCE_HOST : url.replaceAll("^([a-z]+://[^/]+).*$", "$1");
    }

    public static boolean checkConnection() {
        try {
            Jsoup.connect(getPatentUrl()).userAgent(USER_AGENT).get();
            return true;
        } catch (IOException e) {
            LOGGER.log(Level.FINEST, e.getMessage(), e);
            return false;
        }
    }

    public static boolean checkPatent(String patentNumber) {
        try {
            String urlString = getPatentUrl() + patentNumber.replaceAll("\\s", "");
            Jsoup.connect(urlString).userAgent(USER_AGENT).get();
            return true;
        } catch (IOException e) {
            LOGGER.log(Level.FINEST, e.getMessage(), e);
            return false;
        }
    }

    public void downloadHtml() throws IOException {
        // preserve English as the primary language
        doc = Jsoup.connect(urlString).data("cl", DEFAULT_LANG).userAgent(USER_AGENT).get();

        if (isOriginalLang()) {
            String href = doc.select(".notice-section a").attr("href");
            String lang = href.replaceAll(LANG_REGEXP, "$1");
            if (StringUtils.isNotEmpty(href)) {
                doc = Jsoup.connect(urlString).data("cl", lang).userAgent(USER_AGENT).get();
            } else {
                LOGGER.log(Level.INFO, "Can't recognize the original language.");
            }
        }

        if (doc.getElementsByClass("claim-text").isEmpty()) {
            return;
        }

        pdfElement = doc.getElementById("appbar-download-pdf-link");

        // download resources from the html and modify relative URIs
        getFiles();
        // remove unnecessary elements to make the doc smaller
        removeUnusedElements();
        // blank out every link that is not an in-page anchor
        removeLinks();
        // declare the UTF-8 content type explicitly
        doc.select("title").before("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
        // replace the double-line box character (U+2550) with "=" and strip the other non-ASCII characters
        String htmlString = correctOcrErrors(doc);

        writeHtmlFile(htmlString);
    }

    private void removeUnusedElements() {
        Element body = doc.select("body").first();
        Element table = body.getElementById("viewport_table");
        body.html(table.outerHtml());
        doc.getElementsByClass("patent-drawings-section").remove();
        doc.select("script").remove();
    }

    private static ExecutorService getExecutorService() {
        return new ThreadPoolExecutor(10, 10, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
    }

    private void getFiles() throws IOException {
        ExecutorService executorService = getExecutorService();
        File dir = new File(targetFolder, RESOURCES_DIR_NAME);
        FileUtils.forceMkdir(dir);
        Elements elements = doc.getElementsByAttribute("src");

        for (Element element : elements) {
            String resourceUrl = element.attr("src");
            ResourceDownloader downloader = new ResourceDownloader(resourceUrl);
            element.attr("src", downloader.getResourceRelativeLocation());
            executorService.submit(downloader);
        }

        Element cssTag = doc.getElementsByAttributeValue("rel", "stylesheet").first();
        String resourceUrl = cssTag.attr("href");
        ResourceDownloader downloader = new ResourceDownloader(resourceUrl);
        cssTag.attr("href", downloader.getResourceRelativeLocation());
        executorService.submit(downloader);

        executorService.shutdown();
        try {
            executorService.awaitTermination(5, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    private class ResourceDownloader implements Runnable {

        private static final int EOF = -1;
        private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
        final File targetFile;
        final String urlString;

        protected ResourceDownloader(String urlString) {
            // handle pseudo URLs like: "//www.google.com/images/navbar/nav_logo73.png"
            if (urlString.startsWith("//")) {
                urlString = "http:" + urlString;
            } else if (urlString.startsWith(("/"))) {
                urlString = getResourceHost() + urlString;
            }
            int lastSlash = urlString.lastIndexOf('/');
            String filename = urlString.substring(lastSlash).replace('?', '_');
            this.urlString = urlString;
            this.targetFile = new File(resourceDir, filename);
        }

        @Override
        public void run() {
            try {
                URL url = new URL(urlString);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("user-agent", "");

                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(targetFile);
                try {
                    byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                    int n;
                    while (EOF != (n = is.read(buffer))) {
                        fos.write(buffer, 0, n);
                    }
                } finally {
                    fos.close();
                }
                LOGGER.log(Level.FINEST, "Resource download to location: {0}", getResourceRelativeLocation());
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Failed to copy a resource.", e);
            }
        }

        public String getResourceRelativeLocation() {
            return "resources/" + targetFile.getName();
        }
    }

    private void removeLinks() {
        Elements links = doc.select("a");
        for (Element link : links) {
            if (!link.attr("href").startsWith("#")) {
                link.attr("href", "");
            }
        }
    }

    private String correctOcrErrors(Document doc) {
        String htmlString = doc.html();
        htmlString = htmlString.replaceAll("\u2550|&#x2550;", "&#61;");
        htmlString = htmlString.replaceAll("[^\u0000-\u007F]", "");
        return htmlString;
    }

    private void writeHtmlFile(String html) throws IOException {
        FileWriterWithEncoding fileWriter = new FileWriterWithEncoding(targetFile, "UTF-8");
        try {
            IOUtils.write(html, fileWriter);
        } finally {
            fileWriter.close();
        }
    }

    public void downloadPdf() {
        if (pdfElement != null && !pdfElement.attr("href").isEmpty()) {
            String resourceUrl = pdfElement.attr("href");
            Thread downloader = new Thread(new ResourceDownloader(resourceUrl));
            downloader.run();
        }
    }

    public void setOriginalLang(boolean originalLang) {
        this.originalLang = originalLang;
    }

    private boolean isOriginalLang() {
        return originalLang;
    }
}
