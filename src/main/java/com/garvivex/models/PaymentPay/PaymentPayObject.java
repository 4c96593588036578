/*
 * Carries the data of one payment result: order and invoice identifiers, status and message text,
 * price, url, link pack, product, shipping and replacement details, plus a nested CreditBack
 * record. Every member only stores or returns a field, with no checks, so values stay null, or 0
 * for the int fields, until assigned.
 */
package com.garvivex.models.PaymentPay;

import com.garvivex.models.LinkPackObject;
import com.garvivex.models.Products.Product;

public class PaymentPayObject {

   private String button_title;
   /**
    * CreditBack is a non-static inner class, so creating one in Java code needs an enclosing
    * PaymentPayObject instance, as in outer.new CreditBack().
    */
   private PaymentPayObject.CreditBack credit_back;
   private String invoice_no;
   private LinkPackObject link;
   private String msg;
   private int order_id;
   private String payment_source;
   private Product product;
   private Replacement replacement;
   private Shipping shipping;
   private String status;
   /**
    * The total price is held as text, so a caller must parse it before doing any arithmetic.
    */
   private String total_price;
   private String url;

   public void setButton_title(String button_title) {
      this.button_title = button_title;
   }

   public String getButton_title() {
      return button_title;
   }

   public PaymentPayObject.CreditBack getCredit_back() {
      return credit_back;
   }

   public void setCredit_back(PaymentPayObject.CreditBack credit_back) {
      this.credit_back = credit_back;
   }

   public void setInvoice_no(String invoice_no) {
      this.invoice_no = invoice_no;
   }

   public String getInvoice_no() {
      return invoice_no;
   }

   public LinkPackObject getLink() {
      return link;
   }

   public void setLink(LinkPackObject link) {
      this.link = link;
   }

   public void setMsg(String msg) {
      this.msg = msg;
   }

   public String getMsg() {
      return msg;
   }

   /**
    * Returns 0 until order_id is assigned, since int fields default to 0 and no method in this
    * class writes it.
    */
   public int getOrder_id() {
      return order_id;
   }

   public void setPayment_source(String payment_source) {
      this.payment_source = payment_source;
   }

   public String getPayment_source() {
      return payment_source;
   }

   public void setProduct(Product product) {
      this.product = product;
   }

   public Product getProduct() {
      return product;
   }

   /**
    * Like order_id, replacement is only read in this class, so this returns null until the field
    * is assigned.
    */
   public Replacement getReplacement() {
      return replacement;
   }

   public void setShipping(Shipping shipping) {
      this.shipping = shipping;
   }

   public Shipping getShipping() {
      return shipping;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   public String getStatus() {
      return status;
   }

   public String getTotal_price() {
      return total_price;
   }

   public void setTotal_price(String total_price) {
      this.total_price = total_price;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public String getUrl() {
      return url;
   }


   /**
    * Describes a credit-back offer: its value as text, a description, a title and an int status
    * that is 0 until setStatus runs.
    */
   public class CreditBack {

      private String credit_back_value;
      private String desc;
      private int status;
      private String title;

      public String getCredit_back_value() {
         return credit_back_value;
      }

      public void setCredit_back_value(String credit_back_value) {
         this.credit_back_value = credit_back_value;
      }

      public void setDesc(String desc) {
         this.desc = desc;
      }

      public String getDesc() {
         return desc;
      }

      public void setStatus(int status) {
         this.status = status;
      }

      public int getStatus() {
         return status;
      }

      public void setTitle(String title) {
         this.title = title;
      }

      public String getTitle() {
         return title;
      }


   }
}
