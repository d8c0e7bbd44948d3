/*
 * Takes card details for one paid dream and charges them through a payment gateway in three
 * chained requests. onCreate builds the invoice from the intent's cost and the stored name and
 * phone, then asks for the payment methods. The card method's id is set on the invoice, and
 * executing that invoice returns a payment URL from which the gateway id and invoice key are cut.
 * When paid passes its field checks, sendCardData posts the card with those two values. It ends
 * the activity and returns the plan, interpreter and dream ids only on success.
 */
package com.dravito.fsrhilmkapp.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.Card;
import com.dravito.fsrhilmkapp.model.CardResponse;
import com.dravito.fsrhilmkapp.model.ExcutePayment;
import com.dravito.fsrhilmkapp.model.ExcutePaymentResponse;
import com.dravito.fsrhilmkapp.model.InitiateData;
import com.dravito.fsrhilmkapp.model.InitiatePayment;
import com.dravito.fsrhilmkapp.model.InvoiceItem;
import com.dravito.fsrhilmkapp.viewmodel.InterpreterProfileForUserViewModel;

import java.util.ArrayList;
import java.util.List;

public class PaymentGate extends AppCompatActivity {

    private EditText cardNumber;
    private EditText cardExpire;
    private EditText cardExpireMonth;
    private EditText cardCVV;
    private InterpreterProfileForUserViewModel interpreterProfileForUserViewModel;
    /**
     * Built once in onCreate; its payment method id is filled in later by getPaymentMethods before
     * it is sent.
     */
    private ExcutePayment excutePayment;
    private String token;
    /**
     * Null until an execute reply reports success.
     */
    private String paymentUrl = null;
    /**
     * Cut from paymentUrl in getExcutePaymentResponse; null until then.
     */
    private String paymentGatewayId;
    private int paymentMethodIdForCard;
    private String invoiceKey;
    /**
     * Taken from the intent, 0 when the extra is missing; used both as the invoice item price and
     * as the amount for listing methods.
     */
    private double cost;
    private String planId;
    private String interpreterId;
    private String dreamId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gate);

        SharedPreferences sharedPreferences = getSharedPreferences("userData", MODE_PRIVATE);
        cardNumber = findViewById(R.id.card_number_edit_text);
        cardCVV = findViewById(R.id.card_cvv_edit_text);
        cardExpire = findViewById(R.id.card_expire_edit_text);
        EditText cardHolder = findViewById(R.id.card_holder_edit_text);
        cardExpireMonth = findViewById(R.id.card_expire_month_edit_text);

        interpreterProfileForUserViewModel = ViewModelProviders.of(this).get(InterpreterProfileForUserViewModel.class);
        interpreterProfileForUserViewModel.setContext(this);

        String phoneNumber = sharedPreferences.getString("phoneNumber", null);
        String name =sharedPreferences.getString("name", null);
         // Splits the stored phone into its first four characters and the rest, so "+1234567890"
         // gives "+123" and "4567890". The stored value must be non-null and at least four
         // characters long, or this throws.
         String areaCode = phoneNumber.substring(0,4);
         String phoneNum = phoneNumber.substring(4);

        Intent intent = getIntent();

        if(intent != null){
            cost = intent.getDoubleExtra("cost",0);
            planId = intent.getStringExtra("planId");
            interpreterId = intent.getStringExtra("interpreterId");
            dreamId = intent.getStringExtra("dreamId");


        }


        // One item with quantity 1 at unit price cost, so the invoice totals exactly cost.
        InvoiceItem invoiceItem = new InvoiceItem();
        invoiceItem.setItemName("Paid Dream");
        invoiceItem.setQuantity(1L);
        invoiceItem.setUnitPrice(cost);
        List<InvoiceItem>invoiceItems = new ArrayList<>();
        invoiceItems.add(invoiceItem);
        String CallBackUrl = "https://google.com";
        String errorUrl = "https://google.com";
        String currencyIso = "USD";
        String languageID = "en";
        // Carries the name, currency, both phone parts, cost, language and the item list; the
        // payment method id is added once the methods reply arrives.
        excutePayment = new ExcutePayment(name,currencyIso,areaCode,phoneNum,
                null,cost,CallBackUrl,errorUrl,languageID,null," ",
                null,null,null,invoiceItems);

       token =  "YOUR_PAYMENT_API_TOKEN";
        // The currency and amount are what the methods request sends.
        InitiateData initiateData = new InitiateData();
        initiateData.setCurrencyIso(currencyIso);
        initiateData.setInvoiceAmount(cost);
        // Starts the chain; the payment and card requests follow only from the observers below.
        getPaymentMethods("Bearer "+token,initiateData);


    }

    public void paid(View view) {

        // Checks run in order and only the first failing field gets an error. For example, a
        // 15-character number stops here even if the CVV is also empty. Only length is checked, so
        // any four fields of lengths 16, 3, 2 and 2 pass.
        if (cardNumber.getText().toString().isEmpty() || cardNumber.getText().toString().length()!=16){
            cardNumber.setError(getString(R.string.card_number_error));
        }else if (cardCVV.getText().toString().isEmpty() || cardCVV.getText().toString().length()!=3){
            cardCVV.setError(getString(R.string.card_number_error));
        }
        else if (cardExpire.getText().toString().isEmpty() || cardExpire.getText().toString().length()!=2){
            cardExpire.setError(getString(R.string.card_number_error));
        }
        else if (cardExpireMonth.getText().toString().isEmpty() || cardExpireMonth.getText().toString().length()!=2){
            cardExpireMonth.setError(getString(R.string.card_number_error));
        }else {
            // The field named cardExpire holds the two-character year and cardExpireMonth the
            // month.
            Card.ExcutePaymentCardFinal cardFinal = new Card.ExcutePaymentCardFinal();
            cardFinal.setExpiryMonth(cardExpireMonth.getText().toString());
            cardFinal.setExpiryYear(cardExpire.getText().toString());
            cardFinal.setNumber(cardNumber.getText().toString());
            cardFinal.setSecurityCode(cardCVV.getText().toString());
            Card card = new Card();
            card.setPaymentType("Card");
            card.setSaveToken(false);
            card.setCard(cardFinal);
            // Uses paymentGatewayId and invoiceKey as set by getExcutePaymentResponse; if this
            // runs before that reply, both are still null.
            sendCardData("bearer "+token,paymentGatewayId,invoiceKey,card);
        }

    }

    private void getPaymentMethods(String token, InitiateData initiateData) {
        interpreterProfileForUserViewModel.getPaymentMethods(token,initiateData).observe(this, new Observer<InitiatePayment>() {
            @Override
            public void onChanged(InitiatePayment initiatePayment) {
                // Methods are matched by English name, ignoring case. Each match sends its own
                // execute request, and no match ends the chain with the gateway id and invoice key
                // left null.
                if (initiatePayment.isIsSuccess()){
                    for(InitiatePayment.PaymentMethod paymentMethod:initiatePayment.getData().getPaymentMethods()){
                        if(paymentMethod.getPaymentMethodEn().equalsIgnoreCase("Debit/Credit Cards")){
                            paymentMethodIdForCard = paymentMethod.getPaymentMethodId();
                            excutePayment.setPaymentMethodId(paymentMethodIdForCard);
                            // token here already carries the "Bearer " prefix added in onCreate.
                            getExcutePaymentResponse(token, excutePayment);
                        }
                    }
                }

            }
        });

    }

    public void getExcutePaymentResponse(String token,ExcutePayment excutePayment){
        interpreterProfileForUserViewModel.getExcutePaymentResponseStatus(token,excutePayment).observe(this, new Observer<ExcutePaymentResponse>() {
            @Override
            public void onChanged(ExcutePaymentResponse excutePaymentResponse) {
               if (excutePaymentResponse.isIsSuccess()){
                   paymentUrl = excutePaymentResponse.getData().getPaymentURL();
                   // The invoice key is the URL's last two characters. The gateway id runs from
                   // four characters after "Key" to the first "&". For example, a URL ending
                   // "Key=AB12&t=77" gives "AB12" and "77". The URL must contain "Key" with an "&"
                   // after it, or substring throws.
                   invoiceKey = paymentUrl.substring(paymentUrl.length()-2);
                   paymentGatewayId= paymentUrl.substring(paymentUrl.indexOf("Key")+4,paymentUrl.indexOf("&"));

               }
            }
        });
    }

    public void sendCardData(String token,String paymentGatewayId,String invoiceKey,Card card){
        interpreterProfileForUserViewModel.getPaymentResponse(token,paymentGatewayId,invoiceKey,card).observe(this, new Observer<CardResponse>() {
            @Override
            public void onChanged(CardResponse cardResponse) {
                if (cardResponse.isIsSuccess()){
                    Toast.makeText(PaymentGate.this, R.string.payment_done, Toast.LENGTH_LONG).show();
                    // The caller gets back the same plan, interpreter and dream ids it passed in,
                    // which only happens on success.
                    setResult(RESULT_OK, new Intent().putExtra("planId",planId)
                            .putExtra("interpreterId",interpreterId).putExtra("dreamId",dreamId));
                }else {
                    setResult(RESULT_CANCELED);
                }
                // Runs on both outcomes, so one card reply always closes this screen.
                finish();

            }
        });
    }

}
