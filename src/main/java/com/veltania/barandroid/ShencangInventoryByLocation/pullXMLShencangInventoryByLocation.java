/*
 * Turns XML text held in a string into objects using Android's pull parser. getGoodsInfo builds a
 * list of GoodsInfo records, pullXmlAttribute builds one StatusAttribute with its Attribute rows,
 * and pullXMLUnit picks out a single unit value. Each method walks the events once, matches tags
 * by name rather than by their place in the tree, and copies element text into setters with
 * nextText. None of them keeps state between calls. A null argument throws NullPointerException
 * before parsing starts, while any failure during parsing is caught, printed, and answered with
 * whatever was built up to that point.
 */
package com.veltania.barandroid.ShencangInventoryByLocation;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class pullXMLShencangInventoryByLocation {

    /**
     * Collects one GoodsInfo per goodsinfo element, in document order, and stamps each with the
     * document-wide Ismutligoods and Ismultiattr flags as it closes. Returns null only if the
     * parser fails before its first event is handled. A document with no goodsinfo gives an empty
     * list, and an error partway through gives the records completed before it.
     */
    public static List<GoodsInfo> getGoodsInfo(String result) {
        List<GoodsInfo> goodsinfoList = null;
        GoodsInfo goodsinfo = null;
        // getBytes encodes with the platform default charset, which is UTF-8 on Android and
        // matches what setInput is told below. A null result throws here, outside the try, so the
        // caller sees that exception.
        ByteArrayInputStream in = new ByteArrayInputStream(
                result.getBytes());

        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        // These flags are read from their own tags at any depth. Each holds the last text read so
        // far and is copied into a record only when that record's goodsinfo tag closes.
        String Ismutligoods = null;
        String Ismultiattr = null;
        try {
            parser.setInput(in, "UTF-8");  //设置输入流 并指明编码方式
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The list exists from the first event on, so it is non-null for every
                        // later step, and it is the object returned, whether partial or whole.
                        goodsinfoList = new ArrayList<GoodsInfo>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("Ismutligoods".equals(name)) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag. An element that holds child elements makes it throw, which ends
                            // the whole parse through the catch below.
                            Ismutligoods = parser.nextText();
                        } else if ("Ismultiattr".equals(name)) {
                            Ismultiattr = parser.nextText();
                        } else if ("goodsinfo".equals(name)) {
                            // A new record starts on each goodsinfo tag, and the previous one is
                            // already in the list if its end tag was seen. The variable is not
                            // cleared on close, so inner tag names met between two goodsinfo
                            // elements still write into the record last added.
                            goodsinfo = new GoodsInfo();
                        } else if (goodsinfo != null) { //innerTag
                            if ("barcode".equals(name)) {
                                goodsinfo.setBarcode(parser
                                        .nextText());
                            } else if ("cbarcode".equals(name)) {
                                goodsinfo.setCbarcode(parser
                                        .nextText());
                            } else if ("stockinfoid".equals(name)) {
                                goodsinfo.setStockinfoid(parser
                                        .nextText());
                            } else if ("outerid".equals(name)) {
                                goodsinfo.setOuterid(parser
                                        .nextText());
                            } else if ("clientname".equals(name)) {
                                goodsinfo.setClientname(parser
                                        .nextText());
                            } else if ("clientid".equals(name)) {
                                goodsinfo.setClientid(parser
                                        .nextText());
                            } else if ("goodsname".equals(name)) {
                                goodsinfo.setGoodsname(parser
                                        .nextText());
                            } else if ("goodsid".equals(name)) {
                                goodsinfo.setGoodsid(parser
                                        .nextText());
                            } else if ("unit".equals(name)) {
                                goodsinfo.setUnit(parser
                                        .nextText());
                            } else if ("amount".equals(name)) {
                                goodsinfo.setAmount(parser
                                        .nextText());

                            } else if ("carry".equals(name)) {
                                String strCarry = parser.nextText();
                                // TextUtils.isEmpty is true for both null and empty text, and the
                                // literal text null is treated the same way, so all three become
                                // 0. For example, an empty element gives 0, "null" gives 0, and
                                // "12" gives 12.
                                if (TextUtils.isEmpty(strCarry) || strCarry.equals("null")) {
                                    strCarry = "0";
                                }
                                // Integer.valueOf rejects anything that is not a plain whole
                                // decimal number, such as "1.5" or " 3". The NumberFormatException
                                // lands in the catch below, so parsing stops and the list keeps
                                // only the records closed before this one.
                                Integer carry = Integer.valueOf(strCarry);
                                goodsinfo.setCarry(carry);

                            } else if ("stockstatus".equals(name)) {
                                goodsinfo.setStockstatus(parser
                                        .nextText());
                            } else if ("propname".equals(name)) {
                                goodsinfo.setPropname(parser
                                        .nextText());
                            } else if ("param1".equals(name)) {
                                goodsinfo.setParam1(parser
                                        .nextText());
                            } else if ("param2".equals(name)) {
                                goodsinfo.setParam2(parser
                                        .nextText());
                            } else if ("param3".equals(name)) {
                                goodsinfo.setParam3(parser
                                        .nextText());
                            } else if ("param4".equals(name)) {
                                goodsinfo.setParam4(parser
                                        .nextText());
                            } else if ("param5".equals(name)) {
                                goodsinfo.setParam5(parser
                                        .nextText());
                            } else if ("param6".equals(name)) {
                                goodsinfo.setParam6(parser
                                        .nextText());
                            } else if ("param7".equals(name)) {
                                goodsinfo.setParam7(parser
                                        .nextText());
                            } else if ("param8".equals(name)) {
                                goodsinfo.setParam8(parser
                                        .nextText());
                            } else if ("attr1".equals(name)) {
                                goodsinfo.setAttr1(parser
                                        .nextText());
                            } else if ("attr2".equals(name)) {
                                goodsinfo.setAttr2(parser
                                        .nextText());
                            } else if ("attr3".equals(name)) {
                                goodsinfo.setAttr3(parser
                                        .nextText());
                            } else if ("attr4".equals(name)) {
                                goodsinfo.setAttr4(parser
                                        .nextText());
                            } else if ("attr5".equals(name)) {
                                goodsinfo.setAttr5(parser
                                        .nextText());
                            } else if ("attr6".equals(name)) {
                                goodsinfo.setAttr6(parser
                                        .nextText());
                            } else if ("attr7".equals(name)) {
                                goodsinfo.setAttr7(parser
                                        .nextText());
                            } else if ("attr8".equals(name)) {
                                goodsinfo.setAttr8(parser
                                        .nextText());
                            } else if ("produceddate".equals(name)) {
                                goodsinfo.setProduceddate(parser
                                        .nextText());
                            } else if ("expirationdate".equals(name)) {
                                goodsinfo.setExpirationdate(parser
                                        .nextText());
                            } else if ("indate".equals(name)) {
                                goodsinfo.setIndate(parser
                                        .nextText());
                            } else if ("mfgautovalue".equals(name)) {
                                goodsinfo.setMfgautovalue(parser
                                        .nextText());
                            } else if ("mfgexpression".equals(name)) {
                                goodsinfo.setMfgexpression(parser
                                        .nextText());

                            } else if ("expautovalue".equals(name)) {
                                goodsinfo.setExpautovalue(parser
                                        .nextText());
                            } else if ("expexpression".equals(name)) {
                                goodsinfo.setExpexpression(parser
                                        .nextText());
                            } else if ("ewdautovalue".equals(name)) {
                                goodsinfo.setEwdautovalue(parser
                                        .nextText());
                            } else if ("ewdexpression".equals(name)) {
                                goodsinfo.setEwdexpression(parser
                                        .nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Adds the record only on a goodsinfo end tag. The null checks hold
                        // because the list is made at START_DOCUMENT and the record at the
                        // matching start tag.
                        if ("goodsinfo".equals(parser.getName())
                                && goodsinfoList != null && goodsinfo != null) {
                            // The flags carry whatever was read before this point. If the
                            // Ismultiattr tag comes after the first goodsinfo element, that first
                            // record gets null while later records get the value.
                            goodsinfo.setIsmultiattr(Ismultiattr);
                            goodsinfo.setIsmutligoods(Ismutligoods);
                            goodsinfoList.add(goodsinfo);
                        }
                        break;
                }
                // After nextText the parser sits on that element's end tag, and this call moves
                // past it. The END_TAG case therefore only sees end tags of elements not read with
                // nextText, such as goodsinfo.
                eventType = parser.next();
            }
            // Closing a ByteArrayInputStream has no effect, so skipping this when an exception
            // jumps to the catch leaves nothing open.
            in.close();
        } catch (Exception e) {
            // Any parse or number error is only printed, so the caller cannot tell a partial list
            // from a complete one.
            e.printStackTrace();
        }
        return goodsinfoList;
    }

    /**
     * Builds one StatusAttribute from a reply whose named tags fill its own fields and whose attr
     * elements each become an Attribute in a single shared list. The result is null only if the
     * parser fails before its first event; otherwise a StatusAttribute is returned even if parsing
     * stops early.
     */
    public static StatusAttribute pullXmlAttribute(String result) {
        StatusAttribute statusAttribute = null;
        Attribute attribute = null;
        // One list holds all attr rows and is created before parsing. It reaches the result only
        // when an attrs end tag is seen, and any later attrs end tag hands over the same list
        // again.
        List<Attribute> attributes = new ArrayList<>();
        ByteArrayInputStream in = new ByteArrayInputStream(
                result.getBytes());
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        try {
            parser.setInput(in, "UTF-8");  //设置输入流 并指明编码方式
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Created at the first event, so every START_TAG step below can call its
                        // setters without a null check.
                        statusAttribute = new StatusAttribute();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Each matching tag overwrites its field, so when a name appears twice the
                        // last text wins. The same holds for every setter call below.
                        if ("param1".equals(name)) {
                            statusAttribute.setParam1(parser
                                    .nextText());
                        } else if ("param2".equals(name)) {
                            statusAttribute.setParam2(parser
                                    .nextText());
                        } else if ("param3".equals(name)) {
                            statusAttribute.setParam3(parser
                                    .nextText());
                        } else if ("param4".equals(name)) {
                            statusAttribute.setParam4(parser
                                    .nextText());
                        } else if ("param5".equals(name)) {
                            statusAttribute.setParam5(parser
                                    .nextText());
                        } else if ("param6".equals(name)) {
                            statusAttribute.setParam6(parser
                                    .nextText());
                        } else if ("param7".equals(name)) {
                            statusAttribute.setParam7(parser
                                    .nextText());
                        } else if ("param8".equals(name)) {
                            statusAttribute.setParam8(parser
                                    .nextText());
                        } else if ("autovalue1".equals(name)) {
                            statusAttribute
                                    .setAutovalue1(parser
                                            .nextText());
                        } else if ("autovalue2".equals(name)) {
                            statusAttribute
                                    .setAutovalue2(parser
                                            .nextText());
                        } else if ("autovalue3".equals(name)) {
                            statusAttribute
                                    .setAutovalue3(parser
                                            .nextText());
                        } else if ("autovalue4".equals(name)) {
                            statusAttribute
                                    .setAutovalue4(parser
                                            .nextText());
                        } else if ("autovalue5".equals(name)) {
                            statusAttribute
                                    .setAutovalue5(parser
                                            .nextText());
                        } else if ("autovalue6".equals(name)) {
                            statusAttribute
                                    .setAutovalue6(parser
                                            .nextText());
                        } else if ("autovalue7".equals(name)) {
                            statusAttribute
                                    .setAutovalue7(parser
                                            .nextText());
                        } else if ("autovalue8".equals(name)) {
                            statusAttribute
                                    .setAutovalue8(parser
                                            .nextText());
                        } else if ("mfgautovalue".equals(name)) {
                            statusAttribute
                                    .setMfgautovalue(parser
                                            .nextText());
                        } else if ("expautovalue".equals(name)) {
                            statusAttribute
                                    .setExpautovalue(parser
                                            .nextText());
                        } else if ("ewdautovalue".equals(name)) {
                            statusAttribute
                                    .setEwdautovalue(parser
                                            .nextText());
                        } else if ("attr".equals(name)) {
                            // Starts a new row on each attr tag. The variable is not cleared when
                            // the row closes, so inner names met after one attr and before the
                            // next still change the row already in the list.
                            attribute = new Attribute();

                        } else if (attribute != null) { //innerTag
                            if ("stockstatus".equals(name)) {
                                attribute.setStockstatus(parser
                                        .nextText());
                            } else if ("attribute1".equals(name)) {
                                attribute.setAttribute1(parser
                                        .nextText());
                            } else if ("attribute2".equals(name)) {
                                attribute.setAttribute2(parser
                                        .nextText());
                            } else if ("attribute3".equals(name)) {
                                attribute.setAttribute3(parser
                                        .nextText());
                            } else if ("attribute4".equals(name)) {
                                attribute.setAttribute4(parser
                                        .nextText());
                            } else if ("attribute5".equals(name)) {
                                attribute.setAttribute5(parser
                                        .nextText());
                            } else if ("attribute6".equals(name)) {
                                attribute.setAttribute6(parser
                                        .nextText());
                            } else if ("attribute7".equals(name)) {
                                attribute.setAttribute7(parser
                                        .nextText());
                            } else if ("attribute8".equals(name)) {
                                attribute.setAttribute8(parser
                                        .nextText());
                            } else if ("produceddate".equals(name)) {
                                attribute.setProduceddate(parser
                                        .nextText());
                            } else if ("expirationdate".equals(name)) {
                                attribute.setExpirationdate(parser
                                        .nextText());
                            } else if ("indate".equals(name)) {
                                attribute.setIndate(parser
                                        .nextText());
                            } else if ("mfgautovalue".equals(name)) {
                                attribute.setProduceddateValue(parser
                                        .nextText());
                            } else if ("mfgexpression".equals(name)) {
                                attribute
                                        .setProduceddateExpression(parser
                                                .nextText());
                            } else if ("expautovalue".equals(name)) {
                                attribute
                                        .setExpirationdateValue(parser
                                                .nextText());
                            } else if ("expexpression".equals(name)) {
                                attribute
                                        .setExpirationdateExpression(parser
                                                .nextText());
                            } else if ("ewdautovalue".equals(name)) {
                                attribute.setIndateValue(parser
                                        .nextText());
                            } else if ("ewdexpression".equals(name)) {
                                attribute.setIndateExpression(parser
                                        .nextText());
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        // Rows that close after the attrs end tag still join the list, and because
                        // the StatusAttribute holds that same list, they appear in the result too.
                        if ("attr".equals(parser.getName())
                                && attribute != null) {
                            attributes.add(attribute);
                        } else if ("attrs".equals(parser.getName())
                                && statusAttribute != null) {
                            statusAttribute
                                    .setAttributes(attributes);
                        }
                        break;
                }
                eventType = parser.next();
            }
            in.close();
        } catch (Exception e) {
            // Errors are printed, and the partly filled StatusAttribute is still returned.
            e.printStackTrace();
        }
        return statusAttribute;
    }

    /**
     * Returns the text of the last unit element anywhere in the document, at any depth, including
     * ones inside goods records. It gives null when there is none, empty text for an empty
     * element, and whatever was found so far if parsing fails. For example, two unit elements
     * holding box then pcs give pcs.
     */
    public static String pullXMLUnit(String xml) {
        String strUnit = null;
        // A null xml throws here, before the try, so the exception reaches the caller.
        ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes());
        try {
            XmlPullParser xmlparse = Xml.newPullParser();
            xmlparse.setInput(in, "utf-8");
            int evtType = xmlparse.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                // Only start tags matter, and there is no START_DOCUMENT case because there is no
                // result object to create.
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlparse.getName();
                        if ("unit".equals(tag)) {
                            strUnit = xmlparse.nextText();
                        }
                        break;
                }
                evtType = xmlparse.next();
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strUnit;
    }

}
