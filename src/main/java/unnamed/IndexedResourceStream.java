package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.io.IOException;
import java.io.InputStream;

public class IndexedResourceStream extends InputStream
{
  private static String logPrefix;

  static boolean initialized;
  //Index related
  private static int dataFileCount,bytesPerOffset, extraLocaleCount;

  //提供資料檔的編號參考，當給定一個檔案的編號時，可以決定所要存取的檔案編號
  private static int[] lastResourceIds;
  //提供資料檔的大小參考，當給定一個檔案編號以及語系id編號時，可以決定所要存取的檔案大小
  private static int[][] dataFileSizes;

  private static int resourceCount;

  private static boolean[][] defaultOffFlags;
  private static int[] defaultOffsets;

  //如果有多國語系時，才需要supplementalOffsets
  private static int[][] supplementalOffsets;

  private static int localeIndex;
  private static InputStream cachedStream;

  private static int cachedDataFileIndex;
  private static int cachedEnd;
  private static int cachedLocaleId;
  private static final byte[] paletteTag;// "PLTE"
  static
  {
    cachedStream = null;
    cachedDataFileIndex = -1;
    cachedEnd = -1;
    cachedLocaleId = -1;
    paletteTag = new byte[] {80, 76, 84, 69};
  }

  /**
   * Loads in a simple resource byte array, like audio files or text files.
   *
   * @param res_name The name of the resource file
   * @param buffer A buffer containing valid data (may be null)
   * @param append_offset where writing of valid content in buffer ends (ignored if buffer = null)
   *
   */

  public static byte[] loadResource(String res_name, byte[] buffer, int append_offset)
  {
    InputStream is = null;

    try
    {
      is = SDKMIDlet.instance.getClass().getResourceAsStream(res_name);

      int length = 0;
      //number of bytes:
      if (is != null)
      {
        // First pass only counts the bytes. The stream is then reopened, because the bytes are
        // read again into the buffer.
        while (is.read() != -1)
        {
          length++;
        }

        if (length > 0)
        {
          if (buffer == null)
          {
            //if there is no data already on buffer,
            //allocate it:
            buffer = new byte[length];
            append_offset = 0;
          }

          is.close();

          is = SDKMIDlet.instance.getClass().getResourceAsStream(res_name);

          // Copies one byte per call at append_offset+i. A caller-supplied buffer must have room
          // for append_offset+length bytes.
          for (int i=0; i<length; )
          {
            //append the data to the buffer:
            i += is.read(buffer, i+append_offset, 1);
          }
          is.close();
        }
      }

    }

    catch (IOException e1)
    {
      if (Config.isDebug())
      {
        Log.logMessage(logPrefix+"::IOException: "+res_name, 4);
        e1.printStackTrace();
      }
    }

    return buffer;
  }

  private static int readLittleEndian(InputStream is, int num_bytes) throws IOException
  {
    int result = 0;
    int sh = 0;

    // Reads num_bytes bytes and joins them least significant byte first. End of stream reads as
    // 0xff rather than failing, and 4 bytes can produce a negative result.
    num_bytes = num_bytes<<3;//bytes to bits
    for (int i=0; i<num_bytes; i+=8)
    {
      result |= ((is.read() & 0xff)<<sh);//mask for unsigned value
      sh += 8;
    }

    return result;
  }


  private static void loadIndex()
  {
    if (Config.isDebug())
    {
      Log.logMessage(logPrefix+"initLoader::reading the index file", 1);

      if (IndexedResourceStream.initialized)
      {
        Log.logMessage(logPrefix+"initLoader::initLoader called twice!", 3);
      }
    }

    // read the index
    InputStream is;

    // When the index is missing, is stays null. The reads below then fail and leave the index
    // arrays partly or entirely unset, while initialized is still set to true.
    if ((is = SDKMIDlet.instance.getClass().getResourceAsStream("/"+Log.resourcePrefix+"index") ) == null)
    {
      if (Config.isDebug())
      {
        Log.logMessage(logPrefix+"initLoader:: cannot read index file (getResourceAsStream on /index returned null)", 4);
      }
    }

    try
    {
      if (Config.isDebug())
      {
        int version = readLittleEndian( is, 1 );
        if ( version != 0 )
        {
          Log.logMessage( logPrefix+"initLoader:: index version byte does not match the expected value; required version is: " + 0, 4 );
        }
      }
      else
      {
        readLittleEndian( is, 1 ); // skip version byte
      }

      dataFileCount = readLittleEndian(is, 2);
      bytesPerOffset = readLittleEndian(is, 1);

      extraLocaleCount = readLittleEndian( is, 1 );

      if (Config.isDebug())
      {
        Log.logMessage(logPrefix+"initLoader::dft::dataFileCount: "+dataFileCount, 1);
        Log.logMessage(logPrefix+"initLoader::dft::bytesPerOffset: "+bytesPerOffset, 1);
        Log.logMessage(logPrefix+"initLoader::dft::extraLocalizationsCount: "+extraLocaleCount, 1);
      }

      lastResourceIds = new int[dataFileCount];
      // There is one size column for the default locale plus one for each extra locale.
      dataFileSizes = new int[dataFileCount][extraLocaleCount+1];

      for (int i=0 ; i<dataFileCount ; i++)
      {
        lastResourceIds[i] = readLittleEndian(is,2);
        if (Config.isDebug())
        {
          Log.logMessage(logPrefix+"initLoader::dft::lastResourceIDs["+i+"]: "+ lastResourceIds[i], 1);
        }

        for (int j=0 ; j < extraLocaleCount+1 ; j++)
        {
          dataFileSizes[i][j] = readLittleEndian(is,bytesPerOffset);
          if (Config.isDebug())
          {
            Log.logMessage(logPrefix+"initLoader::dft::dataFileSizes["+i+"]["+j+"]: "+ dataFileSizes[i][j], 1);
          }
        }

        // skip one offset-sized field
        readLittleEndian(is,bytesPerOffset);
      }

      resourceCount = readLittleEndian(is, 2);
      if (Config.isDebug())
      {
        Log.logMessage(logPrefix+"initLoader::ridot::nb_res"+resourceCount, 1);
      }
      // Rounds up to whole bytes. Example: 9 extra locales need 2 bytes of flags.
      int trans_bytes = extraLocaleCount/8;//bytes needed for one flag bit per extra locale
      if (extraLocaleCount%8 > 0)
      {
        trans_bytes++;
      }

      defaultOffFlags = new boolean[resourceCount][extraLocaleCount];
      defaultOffsets = new int[resourceCount];
      supplementalOffsets = new int[resourceCount][];

      for (int i=0; i<resourceCount; i++)
      {
        int transFlags = readLittleEndian(is,trans_bytes);

        //read trans
        int suppl_offsets=0;//how many offsets are in this item
        for (int j=0; j<extraLocaleCount; j++)
        {
          // Bit j of the flags corresponds to extra locale j+1. Only the low 32 bits are usable,
          // so a count above 32 locales would not fit in this int.
          defaultOffFlags[i][j] = (transFlags&(1<<j) ) !=0;
          if (defaultOffFlags[i][j])
          {
            suppl_offsets++;
          }
        }

        // The default offset is stored after the flag bytes and before the supplemental offsets.
        // The read order must follow the file layout.
        defaultOffsets[i] = readLittleEndian(is,bytesPerOffset);
        if (Config.isDebug())
        {
          Log.logMessage(logPrefix+"initLoader::ridot::default_off["+i+"]: "+ defaultOffsets[i],
                  1);
        }

        supplementalOffsets[i] = new int[suppl_offsets];

        suppl_offsets=0;
        for (int j=0; j<extraLocaleCount; j++)
        {
          if (defaultOffFlags[i][j])
          {
            supplementalOffsets[i][suppl_offsets++] = readLittleEndian(is,bytesPerOffset);
            if (Config.isDebug())
            {
              Log.logMessage(logPrefix+"initLoader::ridot::supl_off["+i+"]["+(suppl_offsets-1)+"]: "+ supplementalOffsets[i][suppl_offsets-1],
                      1);
            }
          }
        }

      }//for(int i=0; i<ridot.nb_res; i++)
    }
    catch (IOException e)
    {
      if (Config.isDebug())
      {
        Log.logMessage(logPrefix+"initLoader:: cannot read index file: " + e.getMessage(), 4);
      }
    }
    finally
    {
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (IOException e)
        {
        }
      }
    }
    IndexedResourceStream.initialized = true;
  }

  private static int[] locateResource(int resource_id)
  {
    int localizationID = localeIndex;
    int res_offset;

    if (localizationID == 0)
    {
      res_offset = defaultOffsets[resource_id];
    }
    else
    {
      // A set flag at bit localizationID-1 means this resource has its own offset for that extra
      // locale. If the flag is clear, the default-locale offset and data file are used and
      // localizationID becomes 0.
      if (defaultOffFlags[resource_id][localizationID-1])
      {
        int suppl_offset_index = 0;

        // supplementalOffsets holds only the locales whose flag is set, in locale order. Its index
        // is the number of set flags below this locale. Example: flags {1,0,1} and locale 3 give
        // index 1.
        for (int j=0; j<(localizationID-1); j++)
        {
          if (defaultOffFlags[resource_id][j])
          {
            suppl_offset_index++;
          }
        }

        res_offset = supplementalOffsets[resource_id][suppl_offset_index];
      }
      else
      {
        localizationID = 0;
        res_offset = defaultOffsets[resource_id];
      }
    }

    // Calculate dfi (data file index)
    int res_dfi = 0;
    for (int i=0 ; i<dataFileCount ;i++)
    {
      // Picks the first data file whose last id is at or above resource_id while the previous
      // file's last id is below it. The loop starts the check at i = 1, so ids in the first file,
      // and ids above every last id, leave res_dfi at 0. Example: lastResourceIds {4, 9, 15} and
      // id 7 gives file 1.
      if ((lastResourceIds[i]>=resource_id) && (i>0) && lastResourceIds[i-1]<resource_id)
      {
        res_dfi = i;
        break;
      }
    }

    // calculate res_length
    int res_length = 0;
    // The last resource of a data file has no following entry in its own file, so its length runs
    // to the end of that file instead.
    if (resource_id != lastResourceIds[res_dfi])
    {
      for (int next=resource_id+1; next<resourceCount ; next++)
      {
        // In the default locale every resource has an offset, so the next id always ends this one.
        if (localizationID == 0) // default locale
        {
          res_length = defaultOffsets[next] - res_offset;
          break;
        }
        else // extra locale
        {
          if (defaultOffFlags[next][localizationID-1])
          {
            int suppl_offset_index = -1;

            // This counts flags from 0 to localizationID-1 inclusive, starting from -1. The result
            // is the same slot index as in the earlier lookup, because the flag at
            // localizationID-1 is known to be set here.
            for (int j=0; j<localizationID; j++)
            {
              if (defaultOffFlags[next][j])
              {
                suppl_offset_index++;
              }
            }

            res_length = supplementalOffsets[next][suppl_offset_index] - res_offset;
            break;
          }
          else
          {
            //not found in extraLocalization search next
            if (next == lastResourceIds[res_dfi]) // we reached the last resource of this data file
            {
              // length runs to the end of the data file
              res_length = dataFileSizes[res_dfi][localizationID] - res_offset;
              break;
            }
          }
        }
      }
    }
    else // last resource in its data file
    {
      // length runs to the end of the data file
      res_length = dataFileSizes[res_dfi][localizationID] - res_offset;
    }

    return new int[]
    {
      res_dfi, res_offset, res_length, localizationID
    };
  }


  public static byte[] loadBytes(int res_id)
  {
    if (Config.isDebug())
    {
      Log.logMessage(logPrefix+"loadResourceAsByteArray:: Res="+res_id, 1);
    }

    byte[] result = null;

    IndexedResourceStream is;

    try
    {
      is = new IndexedResourceStream(res_id);

      result = new byte[is.getLength()];
      is.read(result);

      is.close();
    }
    catch (IOException e)
    {
      if (Config.isDebug())
      {
        Log.logMessage(logPrefix+"loadResourceAsByteArray:: IOException when loading resource="+res_id+"; e.msg: "+e.getMessage(), 4);
      }
    }

    return result;
  }

  public static RasterImage loadImage(int res_id)
  {
    RasterImage result;

    if (Config.isDebug())
    {
      Log.logMessage( logPrefix+"loadImageObject:: Image="+ res_id, 1 );
    }

    IndexedResourceStream is;

    try
    {
      is = new IndexedResourceStream(res_id);

      result = is.toImage();

      is.close();
    }
    catch (Throwable e)
    {
      result = null;
      if (Config.isDebug())
      {
        Log.logMessage(logPrefix+"loadImageObject:: IOException when loading image="+res_id+"; e.msg: "+e.getMessage(), 4);
      }
    }

    return result;
  }

  static
  {
    if (Config.isDebug())
    {
      IndexedResourceStream.logPrefix="SDKInputStream::";
    }
    else
    {
      IndexedResourceStream.logPrefix=null;
    }
    IndexedResourceStream.initialized = false;
  }

  private InputStream source;
  private int resOffset;
  private int resLength;
  private int dataFileIndex;
  private int localeId;
  private int bytesRead;
  private String streamPath;

  /**
   * Instantiates a new stream to read an indexed resource.
   *
   * @param res_id A unique resource id.
   *
   * @throws IOException When an i/o error occurs while retrieving the resource.
   */
  public IndexedResourceStream(int res_id) throws IOException
  {
    bytesRead = 0;
    int[] res_data;

    if (Config.isDebug())
    {
      Log.logMessage(IndexedResourceStream.logPrefix+"constructor::new stream requested on resource "+ res_id, 1);
    }

    // load the index on first use
    if (!IndexedResourceStream.initialized)
    {
      IndexedResourceStream.loadIndex();
    }

    // Get the data file index, offset and length
    res_data  = IndexedResourceStream.locateResource(res_id);

    dataFileIndex = res_data[0];
    resOffset = res_data[1];
    resLength = res_data[2];
    localeId = res_data[3];

    if (Config.isDebug())
    {
      Log.logMessage(IndexedResourceStream.logPrefix+"constructor::res_dfi: "+dataFileIndex, 1);
      Log.logMessage(IndexedResourceStream.logPrefix+"constructor::res_offset: "+resOffset, 1);
      Log.logMessage(IndexedResourceStream.logPrefix+"constructor::res_length: "+resLength, 1);
      Log.logMessage(IndexedResourceStream.logPrefix+"constructor::res_locale: "+localeId, 1);
    }

    // The data file name is built from the prefix, the data file index and the locale actually
    // chosen, which may have fallen back to 0.
    streamPath = "/" + Log.resourcePrefix + "df"+dataFileIndex+"_"+localeId;

    // look over the previously opened stream;
    // if is the same and if we didn't went too much back, reuse it
    if (IndexedResourceStream.cachedStream != null &&
        dataFileIndex == IndexedResourceStream.cachedDataFileIndex &&
        IndexedResourceStream.cachedLocaleId == localeId &&
        IndexedResourceStream.cachedEnd <= resOffset )
    {
      if (Config.isDebug())
      {
        Log.logMessage(IndexedResourceStream.logPrefix+"constructor:: Reusing a native stream on file "+streamPath, 1);
      }

      source = IndexedResourceStream.cachedStream;
      // Taking the stream out of the cache stops a later close() from closing it while this
      // instance still reads from it.
      IndexedResourceStream.cachedStream = null;

      // Skip ahead to the offset within the datafile
      Log.skipStream(source, resOffset-IndexedResourceStream.cachedEnd);
    }
    else
    {
      // Opens a new stream on the data file.
      source = SDKMIDlet.instance.getClass().getResourceAsStream(streamPath);

      if (Config.isDebug())
      {
        Log.logMessage(IndexedResourceStream.logPrefix+"constructor:: Opening a new native stream on file "+streamPath, 1);
      }

      // Skip ahead to the first bits of the resource.
      if (resOffset > 0)
      {
        Log.skipStream(source, resOffset);
      }

    }
  }

  /**
   * Keeps the native stream for reuse, closing the previously kept one.
   * @throws IOException When something fails during resource deallocation.
   */
  public void close() throws IOException
  {
    // Only one stream is kept. The previously kept one is closed unless it is this instance's own
    // source.
    if (IndexedResourceStream.cachedStream != null && IndexedResourceStream.cachedStream != source)
    {
      IndexedResourceStream.cachedStream.close();
    }

    IndexedResourceStream.cachedStream = source;
    IndexedResourceStream.cachedDataFileIndex = dataFileIndex;
    // Records where the source stream now stands, so the next resource in the same file can skip
    // forward from here.
    IndexedResourceStream.cachedEnd = resOffset + bytesRead;
    IndexedResourceStream.cachedLocaleId = localeId;
  }

  public int read() throws IOException
  {
    if (bytesRead>=resLength)
    {
      return -1;
    }

    bytesRead++;

    return source.read();
  }

  public int read(byte[] buffer) throws IOException
  {
    if (buffer == null)
    {
      if (Config.isDebug())
      {
        Log.logMessage(IndexedResourceStream.logPrefix+"read(byte[]):: Buffer is null", 4);
      }
    }

    // A null buffer is only logged, and then buffer.length throws.
    return read(buffer, 0, buffer.length);
  }

  public int read(byte[] buffer, int offset, int length) throws IOException
  {
    if (buffer == null)
    {
      if (Config.isDebug())
      {
        Log.logMessage(IndexedResourceStream.logPrefix+"read(byte[],int,int):: Buffer is null", 4);
      }
    }

    if (bytesRead>=resLength)
    {
      return -1;
    }

    // Limits the read so that it never goes past this resource into the next one in the shared
    // data file.
    if (bytesRead+length>resLength)
    {
      length = resLength-bytesRead;
    }
    int count = Log.readBytes( source, buffer, offset, length );
    if ( count != -1 )
    {
      bytesRead+=count;
    }
    return(count);
  }
  public short readShort()throws IOException
  {
    // little-endian
    return (short)((read()&0xFF) | ((read()&0xFF)<<8));
  }
  public short readShortBigEndian()throws IOException
  {
    return (short)((read()&0xFF)<<8 | (read()&0xFF));
  }
  /**
   * Unlike readShort, the bytes are not masked. A -1 at end of stream would set every bit of the
   * result.
   */
  public int readInt() throws IOException
  {
    // little-endian
    return (read())|(read()<<8)|(read()<<16)|(read()<<24);
  }
  public int readIntBigEndian()throws IOException
  {
    return (read()&0xFF)<<24|(read()&0xFF)<<16|(read()&0xFF)<<8|(read()&0xFF);
  }
  /**
   * Decodes the rest of this stream as a RasterImage.
   *
   * @return The requested RasterImage on this resource.
   */
  public RasterImage toImage() throws IOException
  {
    return Log.createImage(this);
  }

  public int getLength()
  {
    return(resLength);
  }

  public int available()
  {
    return resLength - bytesRead;
  }

  public long skip(long n) throws IOException
  {
    // The skip is not limited to the resource length, so skipping too far moves past this
    // resource.
    long skipped = Log.skipStream(source, n);
    if ( skipped > 0 )
    {
      bytesRead += skipped;
    }
    return skipped;
  }

  public void reset() throws IOException
  {
    // The earlier source is closed unless it is the kept stream. Reading starts again from the
    // resource's first byte.
    if (source != null && source != IndexedResourceStream.cachedStream)
    {
      source.close();
    }
    source = SDKMIDlet.instance.getClass().getResourceAsStream(streamPath);

    Log.skipStream(source, resOffset);

    bytesRead = 0;
  }
}
