package com.dortanex.host;

import com.dortanex.clients.ultrasimple._1_0.purchase.PurchaseRequest;
import com.dortanex.clients.ultrasimple._1_0.purchase.PurchaseResponse;
import com.dortanex.clients.ultrasimple._1_0.purchase.service.soap.Purchasing;
import com.dortanex.clients.ultrasimple._1_0.quote.GetQuotesRequest;
import com.dortanex.clients.ultrasimple._1_0.quote.GetQuotesResponse;
import com.dortanex.clients.ultrasimple._1_0.quote.service.soap.IllogicalRequest;
import com.dortanex.clients.ultrasimple._1_0.quote.service.soap.InvalidRequest;
import com.dortanex.clients.ultrasimple._1_0.quote.service.soap.Quoting;

import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Quoting and Purchasing services that the OSGi framework serves: it prices each
 * request from its quantity, remembers the quote, and totals the quotes named in a purchase.
 */
public class Backend implements Quoting, Purchasing {
    /**
     * Price of one unit of any product.
     */
    private static final BigDecimal UNIT_PRICE = new BigDecimal("2.50");

    /**
     * Prices of the quotes given so far, by quote id.
     */
    private final Map<String, BigDecimal> quotes = new ConcurrentHashMap<>();

    @Override
    public GetQuotesResponse getQuotes(GetQuotesRequest request) throws IllogicalRequest, InvalidRequest {
        if (request.getProduct() == null || request.getProduct().isEmpty()) {
            throw new InvalidRequest("A product is required", "product");
        }
        if (request.getQuantity() <= 0) {
            throw new IllogicalRequest("The quantity must be positive", "quantity");
        }
        GetQuotesResponse.Quote quote = new GetQuotesResponse.Quote();
        quote.setId(UUID.randomUUID().toString());
        quote.setPrice(UNIT_PRICE.multiply(BigDecimal.valueOf(request.getQuantity())));
        quotes.put(quote.getId(), quote.getPrice());
        GetQuotesResponse response = new GetQuotesResponse();
        response.getQuote().add(quote);
        return response;
    }

    @Override
    public PurchaseResponse purchaseQuotes(PurchaseRequest request)
            throws com.dortanex.clients.ultrasimple._1_0.purchase.service.soap.InvalidRequest {
        BigDecimal total = BigDecimal.ZERO;
        for (String id : request.getQuoteId()) {
            BigDecimal price = quotes.get(id);
            if (price == null) {
                throw new com.dortanex.clients.ultrasimple._1_0.purchase.service.soap.InvalidRequest(
                        "Unknown quote", id);
            }
            total = total.add(price);
        }
        PurchaseResponse response = new PurchaseResponse();
        response.setTotal(total);
        return response;
    }
}
