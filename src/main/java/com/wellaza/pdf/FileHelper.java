/*
 * Static helpers for parsing numbers and colors, MD5 hashing, decimal formatting and reading,
 * writing, copying, renaming and deleting files; they share only one logger and keep no other
 * state. Many methods catch their own exceptions and report failure through a return value (false,
 * null, an empty string or a caller's default), while some, such as createTempFile,
 * decodeMimeStream, parseHexColor and formatDecimal, can throw. normalizePath, which makes a path
 * absolute with forward slashes, underlies isDirectory, getDirectoryPath, getCanonicalPath and
 * renameFile. renameFile falls back to copyFile, and copyFileWithAppend first checks
 * isExistingFile.
 */
package com.wellaza.pdf;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;

public class FileHelper {
    public static final String FILE_PREFIX = "file:///";
    public static final String HTTP_PREFIX = "http://";
    public static final String HTTPS_PREFIX = "https://";
    public static final String FTP_PREFIX = "ftp://";
    
    private static final Logger logger = LogManager.getLogger( FileHelper.class );

    public static String emptyIfNull( String value )
    {
        return value == null ? "" : value;
    }

    public static int toInt( String s )
    {
        return toIntOrDefault( s, 0 );
    }

    /**
     * Parses through long so out-of-range text is caught: "3000000000" parses to a long, but
     * casting it to int changes the value, so defaultValue is returned.
     */
    public static int toIntOrDefault( String s, int defaultValue )
    {
        long value = toLongOrDefault( s, defaultValue );
        return value == (int) value ? (int) value : defaultValue;
    }

    /**
     * Null, empty or unparsable text (for example "12abc") yields defaultValue; the parse
     * exception is swallowed.
     */
    private static long toLongOrDefault( String s, long defaultValue )
    {
        if ( s == null || s.length() == 0 )
        {
            return defaultValue;
        }
        long result = defaultValue;
        try
        {
            result = Long.valueOf( s );
        }
        catch ( Exception e )
        {
            ignore( e );
        }
        return result;
    }

    public static double toDouble( String s )
    {
        return toDoubleOrDefault( s, 0.0 );
    }

    /**
     * Same contract as toLongOrDefault; Double.valueOf also accepts forms such as "1e3", which
     * gives 1000.0.
     */
    public static double toDoubleOrDefault( String s, double defaultValue )
    {
        if ( s == null || s.length() == 0 )
        {
            return defaultValue;
        }
        double result = defaultValue;
        try
        {
            result = Double.valueOf( s );
        }
        catch ( Exception e )
        {
            ignore( e );
        }
        return result;
    }

    /**
     * new File(null) throws NullPointerException, so callers that must tolerate null paths wrap
     * this call in a try block.
     */
    public static String normalizePath( String path )
    {
        return emptyIfNull( ( new File( path ) ).getAbsolutePath() ).replace( '\\', '/' );
    }

    /**
     * With exclusiveAccess the old file is deleted first and the write happens only if tryLock
     * gets the lock at once; a null lock returns false, and the finally block still closes the
     * stream.
     */
    public static boolean writeBytesToFile( String fileName, byte[] buffer, boolean exclusiveAccess )
    {
        FileOutputStream fos = null;
        try
        {
            File file = new File( fileName );
            if ( exclusiveAccess )
            {
                file.delete();
                fos = new FileOutputStream( file );
                FileLock lock = fos.getChannel().tryLock();
                if ( lock != null )
                {
                    fos.write( buffer );
                    lock.release();
                }
                else
                {
                    return false;
                }
            }
            else
            {
                fos = new FileOutputStream( file );
                fos.write( buffer );
            }
            fos.close();
            return true;
        }
        catch ( Exception e )
        {
            return false;
        }
        finally
        {
            closeQuietly( fos );
            fos = null;
        }
    }

    /**
     * Returns null both for an empty file and for a missing one, because File.length reports 0 for
     * a file that doesn't exist.
     */
    public static byte[] readBytesFromFile( String path )
    {
        InputStream is = null;
        byte[] buffer = null;
        try
        {
            File file = new File( path );
            int size = (int) file.length();
            if ( size == 0 )
            {
                return null;
            }
            is = new FileInputStream( file );
            buffer = new byte[size];
            // read may return fewer bytes than asked, so the loop keeps filling from
            // totalBytesRead until the buffer is full or end of stream (-1) is reached.
            for ( int bytesRead = 0, totalBytesRead = 0; totalBytesRead < buffer.length; totalBytesRead +=
                bytesRead )
            {
                bytesRead = is.read( buffer, totalBytesRead, buffer.length - totalBytesRead );
                if ( bytesRead < 0 )
                {
                    break;
                }
            }
        }
        catch ( Exception e )
        {
            ignore( e );
            buffer = null;
        }
        finally
        {
            closeQuietly( is );
        }
        return buffer;
    }

    /**
     * Sleeps sleepMillisec plus a random extra in [0, plusRandomMillisec); for example 100 and 50
     * give 100 to 149 ms.
     */
    public static void sleepWithJitter( int sleepMillisec, int plusRandomMillisec )
    {
        try
        {
            int coercedMillis =
                ( plusRandomMillisec <= 0 ? sleepMillisec
                                : (int) ( plusRandomMillisec * Math.random() ) + sleepMillisec );
            // A total of zero is raised to 1 ms so the call always yields at least briefly.
            Thread.sleep( coercedMillis == 0 ? 1 : coercedMillis );
        }
        catch ( InterruptedException e )
        {
            ignore( e );
            // Restores the interrupt flag so callers higher up can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Lowercase hex without separators, two characters per byte.
     */
    private static String bytesToHex( byte[] data )
    {
        StringBuffer buf = new StringBuffer();
        for ( int i = 0; i < data.length; i++ )
        {
            // The inner loop runs exactly twice per byte: first with the high nibble (k = 0), then
            // with the low nibble (k = 1), so 0xA5 becomes "a5".
            for ( int j = ( data[i] >>> 4 ) & 0x0F, k = 0; true; j = data[i] & 0x0F, k++ )
            {
                if ( ( 0 <= j ) && ( j <= 9 ) )
                    buf.append( (char) ( '0' + j ) );
                else
                    buf.append( (char) ( 'a' + ( j - 10 ) ) );
                if ( k >= 1 )
                    break;
            }
        }
        return buf.toString();
    }

    public static String md5Text( String s )
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance( "MD5" );
            // ISO-8859-1 encodes one byte per character, which is why s.length() is the right byte
            // count here.
            md.update( s.getBytes( "iso-8859-1" ), 0, s.length() );
            return bytesToHex( md.digest() );
        }
        catch ( Exception e )
        {
        	logger.error( "error calculating MD5 hash for text.", "exception", e, "text", s);
            return "";
        }
    }

    public static String md5Hex( byte[] bytes )
    {
        try
        {
            MessageDigest m = MessageDigest.getInstance( "MD5" );
            m.update( bytes );
            byte encodedData[] = m.digest();

            StringBuffer hx = new StringBuffer();
            for ( int i = 0; i < encodedData.length; i++ )
            {
                // Integer.toHexString drops leading zeros, so values under 0x10 get a "0" prefix
                // to keep two digits; 0x0F becomes "0f".
                if ( ( 0xFF & encodedData[i] ) < 0x10 )
                {
                    hx.append( "0" + Integer.toHexString( 0xFF & encodedData[i] ) );
                }
                else
                {
                    hx.append( Integer.toHexString( 0xFF & encodedData[i] ) );
                }
            }
            return hx.toString();
        }
        catch ( NoSuchAlgorithmException e )
        {
        	logger.error( "error calculating MD5 hash for byte array", "exception", e );
            return "";
        }
    }

    public static void closeQuietly( Closeable stream )
    {
        try
        {
            if ( stream != null )
                stream.close();
        }
        catch ( Exception e )
        {
            ignore( e );
        }
    }

    /**
     * Does nothing; callers pass caught exceptions here and then fall through to their default
     * result.
     */
    private static void ignore( Exception e )
    {
    }

    public static void logException( Exception e )
    {
    	logger.error( "Unexpected exception caught", "type", e.getClass().getSimpleName(), "message", e.getMessage() );
    }

    /**
     * Closes the document if present, swallowing any close failure.
     */
    public static void closeDocument( PDDocument document )
    {
        if ( document != null )
        {
            try
            {
                document.close();
            }
            catch ( Exception e )
            {
                ignore( e );
            }
        }
    }

    /**
     * Rounds the exact binary value of the double half-up to numDigits places, then trims trailing
     * zeros and a bare dot; 2.5 with 2 digits gives "2.50", then "2.5", and 3.0 gives "3.00", then
     * "3".
     */
    public static String formatDecimal( double value, int numDigits )
    {
        if ( numDigits < 0 )
        {
            throw new IllegalArgumentException();
        }
        BigDecimal bd = new BigDecimal( value );
        bd = bd.setScale( numDigits, BigDecimal.ROUND_HALF_UP );
        String formatted = bd.toString();
        // At most numDigits zeros are removed, and because the scale equals numDigits, only
        // fractional zeros can go; integer zeros such as those in "100" stay.
        for ( int i = 0; i < numDigits; ++i )
        {
            if ( formatted.endsWith( "0" ) )
            {
                formatted = formatted.substring( 0, formatted.length() - 1 );
            }
        }
        if ( formatted.endsWith( "." ) )
        {
            formatted = formatted.substring( 0, formatted.length() - 1 );
        }
        return formatted;
    }

    public static InputStream decodeMimeStream( String s, String charset ) throws MessagingException
    {
        // drop a trailing "==" that leaves the length two past a multiple of four
        if ( s.endsWith( "==" ) && ( s.length() % 4 == 2 ))
            s = s.substring( 0, s.length() - 2 );
        // s.getBytes() uses the platform default charset, and charset is handed to
        // MimeUtility.decode as its encoding name.
        return MimeUtility.decode( new ByteArrayInputStream( s.getBytes() ), charset );
    }

    public static String currentTimestamp()
    {
        // Fields run from year down to milliseconds, separated by underscores, so the strings sort
        // in time order and fit in file names.
        return formatNow( "yyyy_MM_dd_HH_mm_ss_SSS" );
    }
    

    public static String formatNow( String format )
    {
        return ( new SimpleDateFormat( format ) ).format( Calendar.getInstance().getTime() );
    }

    /**
     * Accepts a file path, creates its directory if missing, and rechecks afterwards, because
     * makeDirectories returns false both on failure and when the directory already exists; failure
     * is only logged.
     */
    public static void ensureDirectory( String fileName )
    {
        String dirPath = getDirectoryPath( fileName );
        if ( !isDirectory( dirPath ) )
        {
        	logger.info( "Creating directory", "name", dirPath );
            makeDirectories( dirPath );
        }
        if ( !isDirectory( dirPath ) )
        {
        	logger.error( "Unable to create directory", "name", dirPath );
        }
    }

    public static boolean isExistingFile( String path )
    {
        return isExistingFileOrWritable( path, false );
    }

    public static boolean isExistingFileOrWritable( String path, boolean checkWritable )
    {
        boolean result = false;
        if ( path == null || path.trim().length() == 0 )
            return result;
        try
        {
            // Remote URLs are reported as existing without any network access.
            if ( path.toLowerCase().startsWith( HTTP_PREFIX ) 
            		|| path.toLowerCase().startsWith( HTTPS_PREFIX ) 
            		|| path.toLowerCase().startsWith( FTP_PREFIX ) )
            {
                result = true;
            }
            else
            {
                if ( path.toLowerCase().startsWith( FILE_PREFIX ) )
                {
                    path = path.substring( FILE_PREFIX.length() );
                }
                // Decodes "%23" and "%25" before the File check, so a path like "a%23b.pdf" is
                // looked up as "a#b.pdf".
                path = unescapePath( path );
                File file = new File( path );
                result = file.exists();
                if ( result && checkWritable )
                {
                    result = file.canWrite();
                }
            }
        }
        catch ( Exception e )
        {
            ignore( e );
            result = false;
        }
        return result;
    }

    /**
     * Only the two escapes %23 and %25 are decoded; all other percent sequences are left as
     * written.
     */
    public static String unescapePath( String path )
    {
        path = emptyIfNull( path );
        if ( path.indexOf( '%' ) == -1 )
        {
            return path;
        }
        try
        {
            // %23 is replaced before %25, so "%2523" becomes "%23" and is decoded only once.
            path = path.replace( "%23", "#" );
            path = path.replace( "%25", "%" );
        }
        catch ( Exception e )
        {
            ignore( e );
        }
        return path;
    }

    /**
     * Returns true only when this call created the directory; an existing path, null or empty
     * input returns false.
     */
    public static boolean makeDirectories( String path )
    {
        boolean result = false;
        if ( path == null || path.isEmpty() )
        {
            return result;
        }
        try
        {
            File file = new File( path );
            if ( !file.exists() )
            {
                result = file.mkdirs();
            }
        }
        catch ( Exception e )
        {
            ignore( e );
        }
        return result;
    }

    /**
     * Null or otherwise failing input makes normalizePath throw, which is caught, so the result is
     * false.
     */
    public static boolean isDirectory( String path )
    {
        boolean result = false;
        try
        {
            path = normalizePath( path );
            File f = new File( path );
            result = f.isDirectory();
        }
        catch ( Exception e )
        {
            ignore( e );
        }
        return result;
    }

    /**
     * An existing directory is returned as is; otherwise everything up to the last slash is
     * returned, for example "/tmp/out/a.pdf" gives "/tmp/out/". With no slash the working
     * directory is used, and the result always ends with '/'.
     */
    public static String getDirectoryPath( String filePath )
    {
        filePath = normalizePath( filePath );
        File f = new File( filePath );
        String path = "./";
        if ( f.isDirectory() )
            path = filePath;
        else
        {
            int last_slash = filePath.lastIndexOf( '/' );
            if ( last_slash != -1 )
                path = filePath.substring( 0, last_slash + 1 );
            else
            {
                path = normalizePath( System.getProperty( "user.dir" ) );
            }
        }
        if ( path.length() > 0 && path.charAt( path.length() - 1 ) != '/' )
            path = path + '/';
        return path;
    }

    public static boolean deleteFile( String path )
    {
        return deleteFileOrMarkOnExit( path, false );
    }

    /**
     * Null or empty input counts as nothing to delete and returns true; markOnExit reports success
     * at once, before any deletion happens.
     */
    public static boolean deleteFileOrMarkOnExit( String path, boolean markOnExit )
    {
        boolean result = false;
        if ( path == null || path.length() == 0 )
        {
            return true;
        }
        try
        {
            if ( path.toLowerCase().startsWith( FILE_PREFIX ) )
            {
                path = path.substring( FILE_PREFIX.length() );
            }
            File file = new File( path );
            if ( markOnExit )
            {
                file.deleteOnExit();
                result = true;
            }
            else
            {
                result = file.delete();
            }
        }
        catch ( Exception e )
        {
            ignore( e );
        }
        return result;
    }

    /**
     * The result is the absolute path with forward slashes; getAbsolutePath doesn't resolve ".."
     * segments or links.
     */
    public static String getCanonicalPath( String path )
    {
        path = emptyIfNull( path );
        String canonicalPath = "";
        try
        {
            canonicalPath = normalizePath( path );
            File file = new File( path );
            canonicalPath = file.getAbsolutePath();
            if ( canonicalPath.length() == 0 )
            {
                canonicalPath = normalizePath( path );
            }
        }
        catch ( Exception e )
        {
            canonicalPath = emptyIfNull( path );
        }
        return normalizePath( canonicalPath );
    }

    public static String createTempFile( String prefix, String suffix ) throws IOException
    {
        // Keeps only the part of prefix after its last '/' or '\', so "/data/report" becomes
        // "report" and then "report_".
        int pos1 = prefix.lastIndexOf( '/' ), pos2 = prefix.lastIndexOf( '\\' );
        if ( pos1 > pos2 )
            pos2 = pos1;
        if ( pos2 > 0 && prefix.length() > pos2 )
            prefix = prefix.substring( pos2 + 1 );
        if ( prefix == null || prefix.length() == 0 )
            prefix = "";
        else
            prefix += '_';
        // File.createTempFile rejects prefixes shorter than three characters, so short ones get
        // "tmp" appended; "" becomes "tmp" and "a_" becomes "a_tmp".
        File tmpFile = File.createTempFile( prefix.length() < 3 ? prefix + "tmp" : prefix, suffix );
        // The created file is deleted, so only a unique name in the temp directory is returned and
        // the caller creates the file.
        deleteFile( tmpFile.getAbsolutePath() );
        return tmpFile.getAbsolutePath();
    }

    /**
     * Equal paths (compared ignoring case) and empty normalized paths return true without touching
     * the disk.
     */
    public static boolean renameFile( String fromPath, String toPath )
    {
        boolean result = false;
        try
        {
            fromPath = normalizePath( fromPath );
            toPath = normalizePath( toPath );
            if ( fromPath == null || fromPath.length() == 0 || toPath == null || toPath.length() == 0 )
                return true;
            if ( fromPath.equalsIgnoreCase( toPath ) )
                return true;
            File src = new File( fromPath );
            File dst = new File( toPath );
            // The destination is removed first because renameTo may fail when the target exists.
            if ( src.canRead() )
                deleteFile( toPath );
            result = src.renameTo( dst );
            // If renameTo fails, for example across file systems, it copies and then deletes the
            // source; a source that can't be deleted is only logged, and the result is still true.
            if ( result == false )
            {
                if ( copyFile( fromPath, toPath ) )
                {
                    if ( !deleteFile( fromPath ) )
                    {
                    	logger.warn( "renameFile: unable to delete file", "name", fromPath );
                    }
                    result = true;
                }
                else
                {
                	logger.warn( "renameFile: unable to copy file", "src", fromPath, "dest", toPath);
                }
            }
        }
        catch ( Exception e )
        {
            result = false;
        }
        return result;
    }

    public static boolean copyFile( String fromPath, String toPath )
    {
        return copyFileWithAppend( fromPath, toPath, false );
    }

    public static boolean copyFileWithAppend( String fromPath, String toPath, boolean append )
    {
        if ( !isExistingFile( fromPath ) )
        {
            return false;
        }
        FileChannel srcChannel = null;
        FileChannel destChannel = null;
        boolean result = false;
        try
        {
            srcChannel = new FileInputStream( fromPath ).getChannel();
            destChannel = new FileOutputStream( toPath, append ).getChannel();
            // In append mode the transfer starts at the destination's current size, so new bytes
            // go after the existing content instead of overwriting it.
            destChannel.transferFrom( srcChannel, ( append && destChannel.size() > 0 ? destChannel.size() : 0 ),
                            srcChannel.size() );
            result = true;
        }
        catch ( Exception e )
        {
            result = false;
        }
        finally
        {
            if ( srcChannel != null )
            {
                // Closing each channel also closes the stream it came from.
                closeQuietly( srcChannel );
            }
            if ( destChannel != null )
            {
                closeQuietly( destChannel );
            }
        }
        return result;
    }

    /**
     * Returns defaultColor for null input and for any text parseHexColor rejects, such as "#fff",
     * which is too short for the substring calls.
     */
    public static Integer parseColorSafe( String colorStr, Integer defaultColor )
    {
        if ( colorStr != null )
        {
            try
            {
                return parseHexColor( colorStr );
            }
            catch ( Exception e )
            {
            	logger.error( "getColorFromStringSafe", e );
                return defaultColor;
            }
        }
        return defaultColor;
    }

    /**
     * Reads the first six hex digits as RGB after an optional '#' on a seven-character string;
     * "#ff8000" gives 255, 128 and 0, packed as 0xFF8000.
     */
    public static int parseHexColor( String hex )
    {
        int r = 0, g = 0, b = 0;
        if ( hex.length() == 7 && hex.startsWith( "#" ) ) // skip a leading #
            hex = hex.substring( 1 );
        String hexR = hex.substring( 0, 2 );
        String hexG = hex.substring( 2, 4 );
        String hexB = hex.substring( 4, 6 );
        r = Integer.parseInt( hexR, 16 );
        g = Integer.parseInt( hexG, 16 );
        b = Integer.parseInt( hexB, 16 );
        return ( r & 0xFF ) << 16 | ( g & 0xFF ) << 8 | ( b & 0xFF ) << 0;
    }

    /**
     * Takes the text between the last slash of either kind and the last dot;
     * "C:\docs\report.final.pdf" gives "report.final", and ".hidden" leaves nothing, so
     * defaultName is returned.
     */
    public static String getBaseName( String path, String defaultName )
    {
        if ( path == null || path.length() == 0 )
        {
            return defaultName;
        }
        String baseName = "";
        int back_slash_position = path.lastIndexOf( '\\' );
        int forward_slash_position = path.lastIndexOf( '/' );
        int last_slash_position = Math.max( back_slash_position, forward_slash_position );
        int dot_position = path.lastIndexOf( '.' );
        int start = last_slash_position + 1;
        int end = ( dot_position < 0 ? path.length() : dot_position );
        if ( start < end )
        {
            if ( start == 0 && end == path.length() )
            {
                baseName = path;
            }
            else
            {
                baseName = path.substring( start, end );
            }
        }
        if ( baseName.length() == 0 )
        {
            baseName = defaultName;
        }
        return baseName;
    }
    
	/**
	 * Returns the result of deleting an existing file; for a missing file it creates missing
	 * parent folders and returns the mkdirs result, and otherwise true.
	 */
	public static boolean deleteAndPrepareParent( String resultPath )
	{
		File file = new File(resultPath);
		if (file.exists())
		{
			return file.delete();
		}
		else
		{
			File parentFolder = file.getParentFile();
			if (parentFolder != null && !parentFolder.exists())
			{
				return parentFolder.mkdirs();
			}
		}
		return true;
	}
    
    
}
