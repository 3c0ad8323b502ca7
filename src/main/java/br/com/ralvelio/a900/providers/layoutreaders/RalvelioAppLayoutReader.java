/*
 * Parses a length-prefixed text record into a GetLatestAppVersionResponseData. It reads eight
 * fields in a fixed order with a cursor that moves through the string, and each field is a
 * five-digit decimal length followed by that many characters.
 */
package br.com.ralvelio.a900.providers.layoutreaders;

import br.com.ralvelio.a900.vo.response.GetLatestAppVersionResponseData;

public class RalvelioAppLayoutReader
{
    /**
     * Cursor into the string being parsed. Both methods share it, and each read call resets it to
     * zero.
     */
    private int readingIndex;

    /**
     * Reads the five-character length prefix at the cursor and moves past it. Short.valueOf throws
     * NumberFormatException for values above 32767 and for non-digit text.
     */
    private short getNextLength(String data)
    {
        short value = Short.valueOf(data.substring(this.readingIndex, this.readingIndex + 5));
        this.readingIndex += 5;

        return value;
    }

    public GetLatestAppVersionResponseData read(String data)
    {
        GetLatestAppVersionResponseData response = new GetLatestAppVersionResponseData();
        short length;
        this.readingIndex = 0;

        // Example: "00003abc" gives length 3, then the substring "abc", and leaves the cursor at 8
        // for the next prefix.
        length = this.getNextLength(data);
        response.setAppId(Integer.valueOf(data.substring(this.readingIndex, this.readingIndex + length)));
        this.readingIndex += length;

        length = this.getNextLength(data);
        response.setApplicationId(data.substring(this.readingIndex, this.readingIndex + length));
        this.readingIndex += length;

        length = this.getNextLength(data);
        response.setName(data.substring(this.readingIndex, this.readingIndex + length));
        this.readingIndex += length;

        length = this.getNextLength(data);
        response.setDescription(data.substring(this.readingIndex, this.readingIndex + length));
        this.readingIndex += length;

        length = this.getNextLength(data);
        response.setIconImageURL(data.substring(this.readingIndex, this.readingIndex + length));
        this.readingIndex += length;

        length = this.getNextLength(data);
        response.setVersionCode(Integer.valueOf(data.substring(this.readingIndex, this.readingIndex + length)));
        this.readingIndex += length;

        length = this.getNextLength(data);
        response.setVersionName(data.substring(this.readingIndex, this.readingIndex + length));
        this.readingIndex += length;

        length = this.getNextLength(data);
        response.setDownloadURL(data.substring(this.readingIndex, this.readingIndex + length));
        this.readingIndex += length;

        // Characters after the eighth field are ignored. Input that ends before a field is
        // complete throws StringIndexOutOfBoundsException.
        return response;
    }
}
