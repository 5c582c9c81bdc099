package beldetia.naming.document.annotate;

import beldetia.util.LoggingUtil;

import com.beldetia.version.VersionInfo;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.exec.ExecuteException;

public class CommandLineApp implements DocumentAnnotator.Listener {

  private boolean gui = !GraphicsEnvironment.isHeadless();
  private File destinationDir = null;
  private boolean keepOriginalExtension = false;
  private String d2sOptions;
  private DocumentAnnotatorOptions.Builder daOptions = new DocumentAnnotatorOptions.Builder();
  private boolean usePopups = true;
  private File molconvert;

  SwingProgressBar progressBar;

  public int run(String[] args) throws ExecuteException, IOException, InterruptedException {
    List<String> arguments = new ArrayList<>(Arrays.asList(args));
    consumeOptions(arguments);

    if (arguments.size() == 0) {
      System.err.println("Error: missing argument (document to annotate)\n");
      printHelp();
      System.exit(1);
    }
    if (arguments.size() > 1) {
      System.err.println("Too many arguments: currently only a single document can be annotated at a time");
      System.exit(1);
    }
    assert arguments.size() == 1;
    String filename = arguments.remove(0);
    File file = new File(filename);
    if (gui) {
      progressBar = new SwingProgressBar("Starting...");
    }
    if (gui) {
      progressBar.start();
    }
    try {
      DocumentAnnotator annotator = new DocumentAnnotator(file);
      DocumentAnnotatorOptions options = daOptions
              .setListener(this)
              .build();
      annotator.setOptions(options);
      File annotated = getDestination(annotator, file);
      if (d2sOptions != null) {
        annotator.setD2SOptions(d2sOptions);
      }
      if (molconvert != null) {
        annotator.setMolconvert(molconvert);
      }
      annotator.usePopups(usePopups);
      if (! annotator.setAnnotatedOutput(annotated)) {
        System.err.println("The document format of " + file + " is not supported yet for annotations");
        return 1;
      }

      int count = 0;
      while (annotator.read() != null) {
        count++;
      }
      System.out.println("\nDocument " + file + " was annotated in " + annotated);
      if (gui) {
        progressBar.stop();
        Desktop.getDesktop().browse(annotated.toURI());
      }
      return 0;
    } catch (AnnotationException e) {
      logger.log(Level.SEVERE, "Annotation of " + file + " failed", e);
      System.err.println(e.getMessage());
      return 1;
    }
  }

  private void consumeOptions(List<String> arguments) {
    Iterator<String> it = arguments.iterator();
    while (it.hasNext()) {
      String arg = it.next();
      if (!arg.startsWith("-")) {
        continue;
      }
      it.remove();
      if (arg.equals("-h")) {
        printHelp();
        System.exit(0);
      }
      if (arg.equals("-version")) {
        printVersion();
        System.exit(0);
      }
      if (arg.startsWith("-d2s:")) {
          d2sOptions = arg.substring(5);
          continue;
      }
      if (arg.equals("-pages")) {
          String pages = removeNext(it);
          setPages(pages);
          continue;
      }
      if (arg.equals("-d")) {
        gui = false;
        destinationDir = new File(removeNext(it));
        continue;
      }
      if (arg.equals("-keep-extension")) {
        keepOriginalExtension = true;
        continue;
      }
      if (arg.equals("-no-popups")) {
        usePopups = false;
        continue;
      }
      if (arg.equals("-structure-format")) {
        String format = removeNext(it);
        daOptions.structureFormat(format);
        continue;
      }
      if (arg.equals("-molconvert")) {
        molconvert = new File(removeNext(it));
        if (molconvert.isDirectory()) {
          File exec = new File(new File(molconvert, "bin"), "molconvert");
          if (exec.exists()) {
            molconvert = exec;
          } else {
            exec = new File(new File(molconvert, "scripts"), "molconvert");
            if (exec.exists()) {
              molconvert = exec;
            }
          }
        }
        if (! molconvert.canExecute()) {
          System.err.println("Cannot execute " + molconvert);
          System.exit(1);
        }
        continue;
      }
      System.err.println("Ignoring unknown argument: " + arg);
    }
  }

  private void printHelp() {
    StringBuilder help = new StringBuilder();
    help
            .append("Usage: annotate [options] <document>\n\n")
            .append("  -d2s:<options>    Set Document to Structure options. Ex: -d2s:specific\n")
            .append("  -pages <N>-<M>    Select the range of pages to process. Ex: -pages 1-10\n")
            .append("  -d <directory>    Specify the destination directory. Ex: -d .\n")
            .append("  -keep-extension   Keep document extension instead of replacing it. Ex: produces doc.pdf.html\n")
            .append("  -no-popups        Do not include HTML popups for recognized structures\n")
            .append("  -structure-format <format>\n                    Set the exported format in annotations. Ex: -structure-format cxsmiles:+c\n")
            .append("  -version          Print version number and exit\n");
    System.out.println(help);
  }

  private void printVersion() {
    System.out.println("Document Annotator " + VersionInfo.getVersion());
  }

  private static <T> T removeNext(Iterator<T> it) {
    if (! it.hasNext()) {
      System.err.println("Missing required argument to the last option");
      System.exit(1);
    }
    T res = it.next();
    it.remove();
    return res;
  }

  private void setPages(String pages) {
    String[] parts = pages.split("-", -1);
    try {
      if (parts.length > 2) {
        throw new NumberFormatException("Too many range separators");
      }
      if (parts.length == 2) {
        String start = parts[0];
        String end = parts[1];
        if (!start.isEmpty()) {
          daOptions.firstPage(Integer.parseInt(start));
        }
        if (!end.isEmpty()) {
          daOptions.lastPage(Integer.parseInt(end));
        }
      } else {
        assert parts.length == 1;
        int singlePage = Integer.parseInt(parts[0]);
        daOptions.firstPage(singlePage);
        daOptions.lastPage(singlePage);
      }
    } catch (NumberFormatException e) {
      fail("Incorrect page range: " + pages);
    }
  }

  private void fail(String message) {
    System.err.println(message);
    System.exit(1);
  }

  @Override
  public void progress(DocumentAnnotator.ProgressInfo progress) {
    if (progressBar != null) {
      progressBar.showProgress(progress.progress * 100.0, progress.message);
    } else {
      System.out.print(String.format("\r[%3.0f%%] %s                    ", progress.progress * 100.0, progress.message));
    }
  }

  private File getDestination(DocumentAnnotator annotator, File source) throws IOException {
    if (destinationDir != null) {
      return annotator.setAnnotatedOutputDirectory(destinationDir);
    } else if (gui) {
      return File.createTempFile("beldetia-" + source.getName(), ".html");
    } else {
      return DocumentAnnotator.replaceExtension(new File(".", source.getName()), "html", keepOriginalExtension);
    }
  }

  private static Logger logger = LoggingUtil.getLogger(CommandLineApp.class);

}
