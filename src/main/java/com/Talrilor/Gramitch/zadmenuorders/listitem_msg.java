/*
 * One message row: table number, the text that notification splits at its first comma, and the
 * message id.
 */
package com.Talrilor.Gramitch.zadmenuorders;

public class listitem_msg {
    public int tblno;
    public String msg;
    public int id;

    listitem_msg(int _tblno,String _msg,int _id)
    {

        this.tblno = _tblno;
        this.msg=_msg;
        this.id=_id;
    }

}
