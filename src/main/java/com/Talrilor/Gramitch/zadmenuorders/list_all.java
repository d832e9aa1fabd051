/*
 * Plain holder for one order line: transaction number, quantity, type code, product name and a
 * language code, filled only through the package-private constructor.
 */
package com.Talrilor.Gramitch.zadmenuorders;

public class list_all {
    public int transact;
    public int qty;
    public int type;
    public String prodname;
    public int lang;
    list_all(int _transact,int _qty,int _type,String _prodname,int _lang)
    {

        this.transact = _transact;
        this.qty=_qty;
        this.type= _type ;
        this.prodname= _prodname;
        this.lang = _lang;
    }
}
