/*
 * Plain holder for one order detail line: transaction number, quantity, type code and product
 * name.
 */
package com.Talrilor.Gramitch.zadmenuorders;

public class list_det {
    public int transact;
    public int qty;
    public int type;
    public String prodname;
    list_det(int _transact,int _qty,int _type,String _prodname)
    {

        this.transact = _transact;
        this.qty=_qty;
        this.type= _type ;
        this.prodname= _prodname;
    }
}
