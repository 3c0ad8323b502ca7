/*
 * Serializable bean for one extra-data field definition: an id, a field type and size, and a title
 * and subtitle. Its properties match the columns of tb_extra_data in DbHelper. It holds no logic
 * beyond plain getters and setters.
 */
package br.com.ralvelio.a900.internal.dataaccess.entities;

import java.io.Serializable;

public class ExtraDataEntity implements Serializable
{
    private int fieldSize;
    private int fieldType;
    private int id;
    private String subtitle;
    private String title;

    public int getFieldSize()
    {
        return fieldSize;
    }

    public int getFieldType()
    {
        return fieldType;
    }

    public int getId()
    {
        return id;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public String getTitle()
    {
        return title;
    }

    public void setFieldSize(int fieldSize)
    {
        this.fieldSize = fieldSize;
    }

    public void setFieldType(int fieldType)
    {
        this.fieldType = fieldType;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
