/*
 * Carries one pull-up request (action, target ids, channel and origin) that the socket server
 * fills in and hands to QuickDownloadManager, and can be flattened into a Parcel that
 * PullUpInfoCreator reads back.
 */
package cn.brivovia.game9.biz.pullup;

import android.os.Parcel;
import android.os.Parcelable;

public class PullUpInfo
  implements Parcelable
{
  public static final Parcelable.Creator CREATOR = new PullUpInfoCreator();
  public int action;
  private String chId;
  public int gameId;
  public long giftId;
  public int actionFrom = 0;
  /**
   * Starts at -1 rather than 0 so the server's validity check can tell an unset share id from
   * share id 0.
   */
  public int shareId = -1;
public String getChId()
{
  return this.chId;
}
public int getGameId()
{
  return this.gameId;
}
public void setGameId(int paramInt)
{
	  this.gameId = paramInt;
}
public long getGiftId()
{
  return this.giftId;
}
public void setGiftId(long paramLong)
{
	  this.giftId = paramLong;
}
public int getShareId()
{
  return this.shareId;
}
public void setShareId(int paramInt)
{
	  this.shareId = paramInt;
}
public int getAction()
{
	  return this.action;
}
public void setAction(int paramInt)
{
	  this.action = paramInt;
}
public void setChId(String paramString)
{
	this.chId = paramString;
}
public int describeContents()
{
	return 0;
}
/**
 * Fields are written in a fixed order that the reading side must match; chId is not written, so it
 * does not travel with the parcel.
 */
public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeInt(this.gameId);
    paramParcel.writeInt(this.action);
    paramParcel.writeLong(this.giftId);
    paramParcel.writeInt(this.shareId);
    paramParcel.writeInt(this.actionFrom);
  }
}
