/*
 * Wraps an HTTP entity so reading its content decompresses gzip data while it is read.
 */
package cn.brivovia.game9.biz.account.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class GzipHttpEntity extends HttpEntityWrapper
{
  public GzipHttpEntity(HttpEntity entity)
  {
    super(entity);
  }

  @Override
  public InputStream getContent() throws IOException
  {
    InputStream stream = this.wrappedEntity.getContent();
    return new GZIPInputStream(stream);
  }

  @Override
  public long getContentLength()
  {
    // The decompressed length is unknown in advance, so -1 is reported instead of the wrapped
    // entity's length.
    return -1L;
  }
}
