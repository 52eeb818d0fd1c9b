/*
 * Sends a local photo plus text fields to a server as one multipart/form-data POST. run opens the
 * HTTP connection and reads the whole file into memory. It then writes the media part, followed by
 * the username, password, source and message parts, each framed by the boundary, and reads the
 * reply body. The reply text goes to onSuccess, any exception on the way goes to onError, and an
 * opened connection is closed in either case.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Uploads a photo with a message as a multipart/form-data POST request.
 */
final class PhotoTweetTask implements Runnable {

    /**
     * May be null; run then still uploads but reports nothing.
     */
    private ResponseCallback listener = null;
    private String url;
    private String username;
    private String password;
    private String message;
    private String photoPath;


    /**
     * Constructs an upload task.
     * @param host
     * @param url
     * @param username
     * @param password
     * @param message
     * @param photoPath
     * @param listener
     */
    public PhotoTweetTask(AppHost host, String url, String username,
            String password, String message, String photoPath, ResponseCallback listener) {
        this.url = url;
        this.username = username;
        this.password = password;
        this.message = message;
        this.photoPath = photoPath;
        this.listener = listener;
    }


    /**
     * Encodes the text as UTF-8, matching the charset declared in the Content-Type, and writes
     * only those bytes with no length prefix.
     */
    private static void writeField(DataOutputStream stream,String field) throws IOException {
        byte[] bytes = field.getBytes("UTF-8");
        stream.write(bytes,0,bytes.length);
    }

    /**
     * Executes the task.
     */
    public final void run()  {
        String result = "";
        HttpConnection c_connect = null;
        try {
            c_connect = (HttpConnection) Connector.open(this.url);
            c_connect.setRequestMethod(HttpConnection.POST);

            // 1. Specify We want to use Multipart/form-data;
            String boundary = "BoUnDaRy888";
            // Every delimiter below must use this same boundary: parts open with "--" plus
            // boundary, and the body ends with "--" plus boundary plus "--".
            c_connect.setRequestProperty("Content-Type", "multipart/form-data; charset=UTF-8; boundary=" + boundary);

            // 2. Get the output stream
            DataOutputStream oDos = c_connect.openDataOutputStream();

            // 3. Add the image binary stuff
            FileConnection fCon = (FileConnection) Connector.open("file://localhost" + photoPath);
            InputStream iStrm = fCon.openInputStream();
            byte[] data = new byte[1024];
            int read = 0;
            // The photo is kept as bytes: turning it into text would change a binary image.
            ByteArrayOutputStream photo = new ByteArrayOutputStream();
            try {
                // read returns how many bytes it filled, so only that many are copied; a 2500-byte
                // file arrives as 1024, 1024 and 452, and the stale tail of the buffer is never
                // written.
                while ((read = iStrm.read( data )) != -1) {
                    photo.write(data, 0, read);
                }
            } finally {
                // Closing in finally releases the file even when a read fails; the exception still
                // reaches the outer catch and so onError.
                iStrm.close();
                fCon.close();
            }

            // Each part is a delimiter line, its headers, one blank line, then the content.
            writeField(oDos,"--"+boundary+"\r\n");
            writeField(oDos,"Content-Disposition: form-data; name=\"media\"; filename=\"photo.jpg\"\r\n");

            writeField(oDos,"Content-Transfer-Encoding: binary\r\n");
            writeField(oDos,"\r\n");
            oDos.write(photo.toByteArray(),0,photo.size());

            // Ends the binary content with CRLF so the next delimiter starts on its own line.
            writeField(oDos,"\r\n");

            writeField(oDos,"--"+boundary+"\r\n");
            writeField(oDos,"Content-Disposition: form-data; name=\"username\"\r\n");
            writeField(oDos,"\r\n");
            writeField(oDos,""+username+"\r\n");

            writeField(oDos,"--"+boundary+"\r\n");
            writeField(oDos,"Content-Disposition: form-data; name=\"password\"\r\n");
            writeField(oDos,"\r\n");
            writeField(oDos,""+password+"\r\n");

            writeField(oDos,"--"+boundary+"\r\n");
            writeField(oDos,"Content-Disposition: form-data; name=\"source\"\r\n");
            writeField(oDos,"\r\n");
            writeField(oDos,"your_app_source"+"\r\n");

            writeField(oDos,"--"+boundary+"\r\n");
            writeField(oDos,"Content-Disposition: form-data; name=\"message\"\r\n");
            writeField(oDos,"\r\n");
            writeField(oDos,""+message+"\r\n");

            writeField(oDos,"--"+boundary+"--\r\n");
            oDos.flush();
            // The request body must be complete before the reply can be read.
            oDos.close();

            InputStream in = c_connect.openInputStream();
            StringBuffer sbresponse = new StringBuffer();
            try {
                int value;
                // Each byte becomes one char, so 0x41 turns into 'A' and no multi-byte decoding
                // takes place.
                while( (value = in.read()) != -1 ) {
                    sbresponse.append((char)value);
                }
            } catch(IOException eio) {
                // A cut answer is an error, not a success.
                in.close();
                throw eio;
            }
            if(in != null) {
                in.close();
            }
            result = sbresponse.toString();

            if (listener != null) {
                // Receives the full reply body as a String, which is empty if the server sent no
                // body.
                this.listener.onSuccess(result);
            }

        } catch(Exception e) {
            if (listener != null) {
                // The message argument is null when the exception carries none.
                this.listener.onError(e, e.getMessage());
            }
        } finally {
            // Null when Connector.open itself failed, so there is nothing to close.
            if (c_connect != null) {
                try {
                    c_connect.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
