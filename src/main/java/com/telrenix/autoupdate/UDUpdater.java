/*
 * Downloads a platform's update archive and pushes its files to a device. getUpdateImage streams
 * the platform's code location into a local file and opens it as a zip. update scans the entries
 * to verify the package and total their sizes, then sends each file through updateProgram, which
 * reads it fully and asks the handler for a connection. doUpdate writes the bytes and checks the
 * byte count the device echoes back. Once every file is sent, a reboot goes through the client or
 * the handler, and every client callback is guarded so the client may be null.
 */
package com.telrenix.autoupdate;

import com.telrenix.common.Constants;
import com.telrenix.resources.errormessages.Errors;
import com.telrenix.soap.UDHTTPUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UDUpdater {

    /**
     * In a normal update the handler checks the contents of this entry.
     */
    private final static String UPDATE_VERIFICATION_FILE  = "WEB/DRIVER.XML";
    /**
     * In system-load mode the mere presence of this entry is enough; its contents are not checked.
     */
    private final static String SYSTEM_LOAD_VERIFICATION_FILE = "/CONF/0.UND";

    /**
     * Returns null for a non-platform or when the remote stream is unavailable. Other failures
     * show a dialog and are rethrown as an Exception with an empty message. Each call overwrites
     * the file at Constants.AUTO_UPDATE_FILE.
     */
    public static ZipFile getUpdateImage (final Object p, final String uid, final String pwd) throws Exception  {
        if ( p == null || !(p instanceof UDAutoUpdate.UDPlatform)){
            return null;
        }
        try {
            final InputStream iis = UDHTTPUtil.getRemoteStream(((UDAutoUpdate.UDPlatform)p).code,uid,pwd);
            if ( iis == null ) {
                return null;
            }
            final BufferedInputStream is = new BufferedInputStream (iis);
            final File f = new File (Constants.AUTO_UPDATE_FILE);
            final FileOutputStream fw = new FileOutputStream (f);
            byte [] data = new byte[1024*100];
            int num = 0;
            while ((num=is.read(data))!=-1) {
                fw.write(data,0,num);
            }
            is.close();
            fw.close();
            // The caller owns this ZipFile; update closes it.
            return new ZipFile (f);
        } catch (Exception e) {
            e.printStackTrace();
            Errors.showError("Failed Retrieving the Update Image", "AutoUpdate Status", 0);
            throw new Exception ("");
        }
    }

    /**
     * Returns true only when verification passed, every file transfer succeeded and the reboot
     * step did not fail.
     */
    public static boolean update (final IUpdateHandler dev, final ZipFile  zip, final boolean is_sysload, final IUpdaterClient view){
        String code_name = null;		
        int size = 0;
        try {				
            ZipEntry je = null;
            boolean found = false;
            // First pass: verify the package and sum the non-directory sizes for the progress
            // range. In normal mode a failed check stops the scan at once.
            for (Enumeration e = zip.entries(); e.hasMoreElements(); ) {
                je = (ZipEntry)e.nextElement();
                if ( is_sysload ) {
                    if ( je.getName().equals(SYSTEM_LOAD_VERIFICATION_FILE) ) {
                        found = true;
                    }
                } else {
                    if ( je.getName().equals( UPDATE_VERIFICATION_FILE ) ) {
                        found = dev.verifyUpdatePackage(zip.getInputStream(je), je.getSize());
                        if ( !found ) {
                            break;
                        }
                    }
                }
                if (!je.isDirectory()) {
                    size += je.getSize();
                }
            }
            if ( view != null ) {
                view.setMinimumLength(0);					
                view.setMaximumLength(size+2);				
            }
            if ( !found ) {
                if ( is_sysload ) {
                    if ( view != null ) {
                        view.operationFailed("Invalid system configuration file" );
                    }	
                } else {	
                    if ( view != null ) {
                        view.operationFailed("Invalid or incompatible upgrade file" );
                    }
                }
                zip.close();
                return false;
            }			
            // Second pass: every non-directory entry is sent in zip order. The first failure
            // aborts the update, and files already sent stay sent.
            for (Enumeration e = zip.entries(); e.hasMoreElements(); ) {
                je = (ZipEntry)e.nextElement();
                if (!je.isDirectory()) {
                    // Matches ".img" anywhere except at position 0, and the last match becomes the
                    // name passed to reboot, e.g. "boot.img".
                    if ( je.getName().indexOf(".img")>0 ) {
                        code_name = je.getName();
                    }
                    if ( !updateProgram(zip.getInputStream(je), (int)je.getSize(), je.getName(), dev, view))	{
                        zip.close();
                        return false;
                    }		
                }
            }
            zip.close();
            // A reboot happens only when an image was sent or in system-load mode, where the name
            // may be null.
            if (code_name != null || is_sysload ){
                try {
                    if (view != null){
                        // With a client, the reboot is delegated and its outcome is not checked;
                        // without one, the handler's result decides.
                        view.initiateDeviceReboot(dev,code_name);
                    } else if (!dev.reboot(code_name)) {
                        return false;
                    }
                } catch (Exception e) {
                    if (view != null){
                        view.restartClient();
                    }
                    return false;
                }				
            }
        } catch (IOException e) {
            if ( view != null ) {
                view.operationFailed(e.toString());						
            }
            return false;
        }
        if (view != null){
            view.restartClient();
        }
        return true;		
    }

    /**
     * Reads the whole entry into memory, then requests a transfer. A refused request reports the
     * message for code 5002 and a failed transfer the one for 5001.
     */
    public static boolean updateProgram (final InputStream is, final int size, final String name, final IUpdateHandler dev, final IUpdaterClient view) {
        IUpdaterResponse resp = null;
        if ( view != null ) {			
            view.setFileName(name);
        }
        byte image[] = new byte[size];
        try {
            int num_read = 0;
            // Loops because a single read may return fewer bytes than requested.
            while ( num_read<size ) {
                num_read+= is.read(image,num_read, size - num_read);
            }
            is.close();
            // The handler learns the entry name and byte count before any data is sent.
            resp = dev.requestProgramUpdate(name,image.length);
            if ( resp == null || !resp.hasSucceeded() ){
                if ( view != null ) {
                    view.operationFailed(Errors.getErrorMessage(5002));						
                }				
                return false;
            }
            if ( !doUpdate(resp.getSocket(), resp.getInputStream(), resp.getOutputStream(), image, view)){
                if ( view != null ) {
                    view.operationFailed(Errors.getErrorMessage(5001));						
                }				
                return false;
            }
            return true;
        } catch ( Exception e1 ) {
            if ( view != null ) {
                view.operationFailed(e1.toString());						
            }				
            return false;
        }
    }

    /**
     * Writes the image in 2048-byte chunks, reads one reply of up to 100 bytes, sends one
     * acknowledgement byte, closes everything, then compares the reply's leading digits with the
     * image length. Example: 5000 bytes go out as 2048, 2048 and 904, and the reply "5000 OK"
     * yields 5000, so the result is true.
     */
    public static boolean doUpdate (final Socket s, final InputStream is, final OutputStream os, final byte[] image, final IUpdaterClient view) {
        try {
            final byte [] response = new byte[100];
            String resp = new String();
            int num_written = 0;
            int size = 0;
            int remaining = image.length;
            // A 10-second read timeout makes a silent device raise an exception instead of
            // blocking, and no-delay sends small final chunks at once.
            s.setSoTimeout(10000);
            s.setTcpNoDelay(true);				
            while ( num_written < image.length ) {
                size = remaining>2048 ? 2048 : remaining;
                os.write(image,num_written,size);
                num_written+=size;
                remaining-=size;
                if ( view != null ) {	
                    // Progress adds to the client's current length, so it accumulates across
                    // files.
                    view.setCompletedLength(view.getCurrentLength()+size);									
                }
            }
            os.flush();				
            // Only the first read is used; any part of the reply that arrives later is ignored.
            int len_read = is.read(response);
            if ( len_read > 0	)	{			
                resp = new String (response, 0, len_read);
            }				
            // Writes a single byte of value 200, whatever the reply said.
            os.write(200);
            os.flush();				
            is.close();
            os.close();
            s.close();

            // the device answers with the number of bytes it received
            final StringBuffer x = new StringBuffer();
            // Keeps only the leading decimal digits, so an empty reply or one that starts with a
            // non-digit gives false.
            for ( int i= 0;  i < resp.length(); i++) {
                final char c = resp.charAt(i);
                if ( c < '0' || c > '9' ) {
                    break;
                }
                x.append(c);
            }		
            if ( x.length() == 0 ) {
                return false;
            }
            // A digit run too large for an int makes parseInt throw, which the catch below turns
            // into false.
            if ( image.length == Integer.parseInt(x.toString())) {
                return true;	
            } else {
                return false;
            }			
        } catch (Exception e) {
            if ( view != null ) {
                view.operationFailed(e.toString());						
            }
            // Best-effort close of the output stream and socket; errors while closing are reported
            // as well.
            try {
                os.close();
                s.close();
            } catch (Exception e1) {
                if ( view != null ) {
                    view.operationFailed(e1.toString());						
                }
            }
            return false;
        }
    }
}
