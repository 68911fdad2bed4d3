; Application file of the engine stand-in (stubs/engine/EngineServer.java).
; Lines whose first non-blank character is ';' are comments; the rest is a sequence of
; s-expressions (read with sherpa.util.Sexp). "Strings" may hold spaces; nil or () is empty.
;
;  (app NAME NATIVE)                   NAME without spaces; NATIVE t/nil is the app-native answer
;  (event TIME "TEXT")                 a trace line at TIME ms; objects in TEXT written {id}
;  (object ID TYPE PARENT "NAME" :key value ...)
;      TYPE is a word (world agent task monitor ...); PARENT is an id, nil for the one root.
;      Keys, all optional:
;      :slots ((SLOT VALUE [verbose]) ...)   inspect slots; VALUE any s-expression, nil = null;
;                                            atoms naming an object are shown as #{id}
;      :shapes ((box X Y Z W D H COLOR) ...) boxes at X Y Z with sizes W (x) D (y) H (z)
;      task:    :uid N :description (FORM) :resources (ID ...) :after (UID ...) :critical t
;               :states ((TIME STATE) ...)   STATE pending enabled ongoing terminated;
;                                            the first TIME is the create time
;      monitor: :summary "TEXT" :states ((TIME STATE) ...)  STATE unsatisfied,
;               "partially satisfied", satisfied; the monitor's parent is its task
;      agent:   :pdl ("LINE" ...)            procedure text, objects written {id}
;               :svars (("NAME" (TIME VALUE) ...) ...)   state variables over time
; Tasks belong to the agent above them (subtasks have a task as parent).  The clock steps over
; every TIME in the file.

(app "depot-delivery" t)

(object world world nil "Depot world"
  :slots ((region north) (agents (driver-1 clerk-1)) (weather nil) (seed 42 verbose)))

(object depot location world "Main depot"
  :slots ((address "1 Dock Road") (capacity 200) (stock 120) (inspector nil)
           (bays (bay-1 bay-2 bay-3 bay-4 bay-5 bay-6 bay-7 bay-8)))
  :shapes ((box 0 0 0 100 80 30 lightsteelblue)))

(object truck-1 vehicle depot "Truck one"
  :slots ((driver driver-1) (capacity 12) (cargo nil) (route (depot store-a) verbose))
  :shapes ((box 10 20 0 30 15 12 red) (box 40 20 0 8 15 8 darkred)))

(object forklift-1 resource depot "Forklift"
  :slots ((operator driver-1) (battery 90) (serial "FK-2231" verbose))
  :shapes ((box 60 50 0 10 8 6 orange)))

(object store-a location world "Store A"
  :slots ((address "7 Market Street") (open-hours (8 20)) (shelves 4) (owner nil))
  :shapes ((box 200 0 0 60 50 25 lightgreen)))

(object driver-1 agent world "Driver Dana"
  :slots ((vehicle truck-1) (home depot) (shift (0 10000)) (supervisor nil) (skills (drive load) verbose)
           (agenda (t-load t-lift t-manifest t-drive t-unload mon-arrival))
           (procedures (deliver-goods load-truck lift-crates check-manifest drive-to unload-truck)))
  :pdl ("(procedure"
        "  (index (deliver-goods {truck-1} {store-a}))"
        "  (step s1 (load-truck {truck-1}) (resources {forklift-1}))"
        "  (step s2 (drive-to {store-a}) (waitfor ?s1))"
        "  (step s3 (unload-truck {truck-1} {store-a}) (waitfor ?s2))"
        "  (step end (terminate) (waitfor ?s3)))"
        "(procedure"
        "  (index (load-truck ?truck))"
        "  (step s1 (lift-crates {forklift-1}))"
        "  (step s2 (check-manifest ?truck) (waitfor ?s1))"
        "  (step end (terminate) (waitfor ?s2)))")
  :svars (("(location truck-1)" (0 depot) (3000 road) (7000 store-a))
          ("(load truck-1)" (0 0) (1800 12) (9500 0))
          ("(fuel truck-1)" (0 100) (5000 80) (7000 65))))

(object t-load task driver-1 "Load truck"
  :uid 1 :description (load-truck truck-1) :resources (truck-1 forklift-1) :critical t
  :states ((0 pending) (200 enabled) (500 ongoing) (2500 terminated))
  :slots ((crates 12) (helper forklift-1)))

(object t-lift task t-load "Lift crates"
  :uid 2 :description (lift-crates forklift-1) :resources (forklift-1) :critical t
  :states ((500 pending) (600 ongoing) (1800 terminated)))

(object t-manifest task t-load "Check manifest"
  :uid 3 :description (check-manifest truck-1) :resources (truck-1) :after (2) :critical t
  :states ((500 pending) (1800 enabled) (2000 ongoing) (2500 terminated))
  :slots ((pages 3) (signed-by nil)))

(object t-drive task driver-1 "Drive to Store A"
  :uid 4 :description (drive-to store-a) :resources (truck-1) :after (1) :critical t
  :states ((0 pending) (2500 enabled) (3000 ongoing) (7000 terminated))
  :slots ((destination store-a) (distance-km 42)))

(object mon-arrival monitor t-drive "Arrival monitor"
  :summary "waitfor (arrived truck-1 store-a)"
  :states ((3000 unsatisfied) (5000 "partially satisfied") (7000 satisfied))
  :slots ((watches truck-1)))

(object t-unload task driver-1 "Unload at Store A"
  :uid 5 :description (unload-truck truck-1 store-a) :resources (truck-1) :after (4) :critical t
  :states ((0 pending) (7000 enabled) (7200 ongoing) (9500 terminated)))

(object clerk-1 agent world "Clerk Cody"
  :slots ((store store-a) (register nil) (shift (0 10000)) (languages (en es) verbose))
  :pdl ("(procedure"
        "  (index (run-store {store-a}))"
        "  (step s1 (open-store {store-a}))"
        "  (step s2 (wait-for {truck-1}) (waitfor ?s1))"
        "  (step s3 (shelve-goods {store-a}) (waitfor ?s2))"
        "  (step end (terminate) (waitfor ?s3)))")
  :svars (("(open store-a)" (0 no) (1500 yes))
          ("(note clerk-1)" (0 "waiting, idle") (7500 "shelving, busy"))
          ("(shelved store-a)" (0 0) (8500 6) (10000 12))))

(object t-open task clerk-1 "Open store"
  :uid 6 :description (open-store store-a) :resources (store-a)
  :states ((0 enabled) (100 ongoing) (1500 terminated)))

(object t-wait task clerk-1 "Wait for delivery"
  :uid 7 :description (wait-for truck-1) :resources (store-a) :after (6)
  :states ((1500 ongoing) (7000 terminated)))

(object t-shelve task clerk-1 "Shelve goods"
  :uid 8 :description (shelve-goods store-a) :resources (store-a) :after (7)
  :states ((1500 pending) (7000 enabled) (7500 ongoing) (10000 terminated)))

(object t-count task t-shelve "Count crates"
  :uid 9 :description (count-crates truck-1) :resources (store-a)
  :states ((7500 ongoing) (8500 terminated)))

(event 0 "{driver-1} starts the shift at {depot}")
(event 0 "{clerk-1} starts the shift at {store-a}")
(event 500 "{driver-1} begins {t-load} with {forklift-1}")
(event 1500 "{clerk-1} has opened {store-a}")
(event 1800 "{forklift-1} has lifted 12 crates into {truck-1}")
(event 2500 "{driver-1} checked the manifest; {t-load} terminated")
(event 3000 "{truck-1} leaves {depot}")
(event 5000 "{truck-1} passes the halfway point; {mon-arrival} partially satisfied")
(event 7000 "{truck-1} arrives at {store-a}; {mon-arrival} satisfied")
(event 7500 "{clerk-1} begins {t-shelve}")
(event 9500 "{driver-1} finishes {t-unload}")
(event 10000 "{clerk-1} finishes {t-shelve}; 12 crates shelved")
