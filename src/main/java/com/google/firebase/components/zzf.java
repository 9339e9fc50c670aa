/*
 * Dispatches each event to the handlers subscribed to its exact class, each on the executor given
 * at subscription or the constructor's default. Until zza() is called, publish only queues events;
 * zza() then replays the queue once, and later publishes dispatch directly. Subscriptions and the
 * queue are guarded by this object's lock, while dispatch iterates a concurrent map outside it.
 */
package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * A simple event bus. It manages event subscriptions and event dispatching decoupling the
 * subscribers from publishers.
 */
class zzf implements Publisher, Subscriber {
  /**
   * Maps each event class to its handlers and their executors; the inner maps are concurrent so
   * publish can iterate them after releasing the lock.
   */
  @GuardedBy("this")
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> zza =
      new HashMap<>();

  private final Executor zzc;

  /**
   * Non-null while buffering; zza() sets it to null once, and from then on publish dispatches
   * immediately.
   */
  @GuardedBy("this")
  private Queue<Event<?>> zzb = new ArrayDeque<>();

  zzf(Executor executor) {
    this.zzc = executor;
  }

  @Override
  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      if (zzb != null) {
        zzb.add(event);
        return;
      }
    }
    for (final Map.Entry<EventHandler<Object>, Executor> entry : zza(event)) {
      entry.getValue().execute(new zzg(entry, event));
    }
  }

  // Delivers the event to the handler held by the entry.
  static final void zza(Map.Entry entry, Event event) {
    ((EventHandler) entry.getKey()).handle(event);
  }

  /**
   * Returns a live view of the concurrent map's entries, not a copy, or an empty set when the
   * exact event class has no handlers.
   */
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> zza(
      Event<?> event) {
    ConcurrentHashMap<EventHandler<Object>, Executor> subsribers =
        zza.get(event.getType());
    if (subsribers == null) {
      return Collections.emptySet();
    }
    return subsribers.entrySet();
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    if (!zza.containsKey(type)) {
      zza.put(type, new ConcurrentHashMap<>());
    }
    // Subscribing the same handler again replaces its executor rather than adding a second entry.
    zza.get(type).put((EventHandler<Object>) handler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    subscribe(type, zzc, handler);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    if (!zza.containsKey(type)) {
      return;
    }
    ConcurrentHashMap<EventHandler<Object>, Executor> events = zza.get(type);
    events.remove(handler);
    // Drops an emptied map so containsKey keeps meaning that at least one handler exists.
    if (events.isEmpty()) {
      zza.remove(type);
    }
  }

  // Publishes the events queued so far; afterwards events are dispatched directly.
  final void zza() {
    // The queue is taken and cleared under the lock but published outside it, so each replayed
    // publish sees null and dispatches; later calls find nothing to replay.
    Queue<Event<?>> pending = null;
    synchronized (this) {
      if (this.zzb != null) {
        pending = this.zzb;
        this.zzb = null;
      }
    }
    if (pending != null) {
      for (Event<?> event : pending) {
        publish(event);
      }
    }
  }
}
