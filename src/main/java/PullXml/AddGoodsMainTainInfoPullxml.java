/*
 * Parses an XML string into a list of GoodsMaintain records, one per unitconvertinfo element. A
 * single pull-parser pass drives a small state machine. The document start creates the result
 * list, and each unitconvertinfo start tag opens a new record. Recognised child tags copy their
 * text into that record through its setters, and the matching end tag marks the record unchecked
 * and appends it. Parse errors are only logged, and whatever was collected so far is returned.
 */
package PullXml;

import android.util.Xml;

import com.veltania.barandroid.model.GoodsMaintain;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 认领-增加货品编码
 */
public class AddGoodsMainTainInfoPullxml {

    //解析货品列表
    public static List<GoodsMaintain> pullGoodsMaintain(String xmlString){
        // Stays null until the parser reports START_DOCUMENT, which getEventType returns right
        // after setInput; if setInput itself fails, the method returns null rather than an empty
        // list.
        List<GoodsMaintain> list=null;
        // The record currently being filled; child tags seen while it is null, that is before the
        // first unitconvertinfo, are ignored.
        GoodsMaintain maintain=null;
        // A null xmlString throws NullPointerException here, outside the try, so it reaches the
        // caller. getBytes uses the platform default charset while setInput decodes as UTF-8; on
        // Android the default is UTF-8, so non-ASCII text such as Chinese names survives the round
        // trip.
        ByteArrayInputStream inputStream=new ByteArrayInputStream(xmlString.getBytes());
        XmlPullParser parser= Xml.newPullParser();

        try {
            parser.setInput(inputStream,"UTF-8");
            int eventType =parser.getEventType();
            while (eventType!=XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name=parser.getName();
                        if("unitconvertinfo".equals(name)){
                            // A nested or unclosed unitconvertinfo replaces the current record, so
                            // the earlier one is dropped unless its end tag was already seen.
                            maintain = new GoodsMaintain();

                        }else if(maintain!=null){
                            if("cname".equals(name)){
                                // nextText returns the element's text and leaves the parser on its
                                // END_TAG, so the following next() moves past the field. A field
                                // that itself holds child elements makes nextText throw, which
                                // ends the parse with only the records finished so far.
                                maintain.setCname(parser.nextText());
                            }else if("clientid".equals(name)){
                                maintain.setClientid(parser.nextText());
                            }else if("outerid".equals(name)){
                                maintain.setOuterid(parser.nextText());
                            }else if("unit".equals(name)){
                                maintain.setUnit(parser.nextText());
                            }else if("amount".equals(name)){
                                // Values are kept as raw strings: amount 12 is stored as "12",
                                // with no numeric parsing here, and an empty element stores an
                                // empty string.
                                maintain.setAmount(parser.nextText());
                            }else if("cbarcode".equals(name)){
                                maintain.setCbarcode(parser.nextText());
                            }else if("goodsid".equals(name)){
                                maintain.setGoodsid(parser.nextText());
                            }else if("goodsbarcodeid".equals(name)){
                                maintain.setGoodsbarcodeid(parser.nextText());
                            }else if("unitconvertid".equals(name)){
                                maintain.setUnitconvertid(parser.nextText());
                            }else if("goodsname".equals(name)){
                                maintain.setGoodsname(parser.nextText());
                            }else if("unitname".equals(name)){
                                maintain.setUnitname(parser.nextText());
                            }
                            else if("length".equals(name)){
                                maintain.setLength(parser.nextText());
                            }
                            else if("width".equals(name)){
                                maintain.setWidth(parser.nextText());
                            }
                            else if("length".equals(name)){
                                maintain.setLength(parser.nextText());
                            }
                            else if("height".equals(name)){
                                maintain.setHeight(parser.nextText());
                            }
                            else if("lunit".equals(name)){
                                maintain.setLunit(parser.nextText());
                            }
                            else if("weight".equals(name)){
                                maintain.setWeight(parser.nextText());
                            }
                            else if("wunit".equals(name)){
                                maintain.setWunit(parser.nextText());
                            }
                            else if("jalias".equals(name)){
                                maintain.setJalias(parser.nextText());
                            }
                            else if("xalias".equals(name)){
                                maintain.setXalias(parser.nextText());
                            }
                            else if("talias".equals(name)){
                                maintain.setTalias(parser.nextText());
                            }

                        }
                        // Tags not named in the chain fall through unread, and their text is
                        // passed over by the later next() calls.
                        break;
                    case XmlPullParser.END_TAG:
                        if("unitconvertinfo".equals(parser.getName())){
                            if(maintain!=null){
                                // Each record handed back to the caller has its checked flag set
                                // to false.
                                maintain.setChecked(false);
                                list.add(maintain);
                            }

                        }
                        break;
                }
                eventType=parser.next();
            }
            // Skipped when an exception is thrown; closing a ByteArrayInputStream has no effect,
            // so no resource is held either way.
            inputStream.close();

        }
        catch (Exception e){
            // Errors are only printed. The caller gets the list as it stood, with closed records
            // kept and the one in progress lost, and cannot tell a truncated result from a
            // complete one.
            e.printStackTrace();
        }
        return list;
    }
}
