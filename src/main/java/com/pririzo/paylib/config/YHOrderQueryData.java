/*
 * One order's fields, each read through a getter; the nested Product names the product id, name
 * and price.
 */
package com.pririzo.paylib.config;

/**
 * One order from the order query.
 */
public class YHOrderQueryData {
    String orderId;
    String channel;
    String consumeType;
    /**
     * consumed is a boolean here, while the order query sends it as a string filter.
     */
    boolean consumed;
    Product product;

    public static class Product {
        String productId;
        String name;
        String price;

        public String getProductId() {
            return productId;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getChannel() {
        return channel;
    }

    public String getConsumeType() {
        return consumeType;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public Product getProduct() {
        return product;
    }

    @Override
    public String toString() {
        // Expects product to be non-null; only its productId is included, not its name or price.
        return "YHOrderQueryData{orderId='" + orderId + "', channel='" + channel + "', productId='"
                + product.productId + "', consumeType='" + consumeType + "', consumed=" + consumed + '}';
    }
}
