/*
 * One table: its number, and a status code that MainActivity maps to an icon and to clickability.
 */
package com.Talrilor.Gramitch.zadmenuorders;

public class listitem_tables {
    public int tblno;
    public int status;
    listitem_tables(int _tblno,int _status)
    {

        this.tblno = _tblno;
        this.status=_status;
    }
}
