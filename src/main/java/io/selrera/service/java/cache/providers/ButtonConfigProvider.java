package io.selrera.service.java.cache.providers;

public interface ButtonConfigProvider {
}
