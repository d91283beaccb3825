package com.ibm.wbe.utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Finds a reachable update-site zip on the build server and writes its URL to a file.
 */
public class FindBuild{

   static String baseURL = "http://buildserver.example:8085/browse/TRUNK-WBEL/latest/artifact/";
   static String specUrlA = "http://buildserver.example:8085/browse/TRUNK-WBEL-" ;
   static String specUrlB = "/artifact/";
   static String updateSite = "update.site/update.site.zip";
   
   public static void main(String[] args) throws FileNotFoundException{
     // Method checks the latest update site to find a valid update site
     // and writes the valid url found to the file named by args[0]
     	int buildNum = 0;
        int retryLimit = 25;
        boolean bFirst = true;
        boolean bFound = false;
        String url = null;
		   
        // Tries at most 25 URLs: first the "latest" artifact, then build numbers counting down.
        // Any IOException on a URL just moves on to the next one.
        while (retryLimit-->0 && bFound == false) {
           try {
              if(bFirst) {
                bFirst=false;
                url = baseURL + updateSite;
                tryBuild(url);
              } else {  
                if(buildNum == 0) {
                  // getBuildNum returns 0 on any failure or when no build line was found. In that
                  // case main returns without writing a file.
                  buildNum = getBuildNum();
                  if(buildNum == 0) return;
                  // The latest build was already tried through baseURL, so the search starts one
                  // below it.
                  buildNum--;
                } else {
                  buildNum--;
                }
                url = specUrlA + buildNum + specUrlB + updateSite;
                tryBuild(url);
              }
              bFound = true;
              // The file is written only after tryBuild succeeded for this url.
              PrintStream urlFile = new PrintStream(args[0]);             
              urlFile.print(url);
              urlFile.close();
           } catch (FileNotFoundException e) {
            // the output file could not be created; otherwise continue loop
            if (bFound) throw e;
           } catch (MalformedURLException e) {
            // no action taken since continue loop
           } catch (IOException e) {
            // no action taken since continue loop
           }
        }
     }      
	
	
   static void tryBuild(String url) throws IOException {
      // This methods attempts to open the supplied url and discards the stream.
      URL u = new URL(url);
      // Only whether the stream opens matters. Nothing is read from it.
      InputStream is = u.openStream();
      is.close();      
   }
	
   static int getBuildNum() throws IOException {
      // This method retrieves the webpage for the given baseUrl.
      // It accordingly parses the build number from the webpage
      // and returns it.
      InputStream is = null;
      try {
         URL u = new URL(baseURL);
         is = u.openStream();
         BufferedReader br = new BufferedReader (new InputStreamReader(is));
         String s;
         while((s = br.readLine()) != null) {
           // The build name is taken from the line that follows the one starting with "<head>".
           if(s.startsWith("<head>")) {
              s = br.readLine();
              int idx1 = s.indexOf("WBE-Language");
              int idx2 = s.indexOf(':', idx1 + 13);
              if(idx2 == -1) idx2=s.length();
              if(idx1 == -1) return 0;
              // 13 skips the 12 characters of "WBE-Language" plus one separator character. The
              // number runs up to the next ':' after it or to the end of the line.
              String buildNumStr = s.substring(idx1+13,idx2);
              return Integer.parseInt(buildNumStr);
           }        
         }
         return 0;
      } catch (NumberFormatException e) {
         return 0;
      } catch (IndexOutOfBoundsException e) {
         return 0;
      } catch (IOException e) {
         return 0;
      } finally {
         if (is != null) try { is.close(); } catch (IOException e) { }
      }
   }
}
