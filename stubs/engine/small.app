; A second, smaller application for the engine stand-in; the format is described at the top of
; example.app.  One agent, a rover in a test yard.

(app "rover-survey" nil)

(object yard world nil "Mars yard"
  :slots ((size-m (40 30)) (dust nil)))

(object base location yard "Base station"
  :slots ((antenna t) (power-kw 5))
  :shapes ((box 0 0 0 20 20 10 gray)))

(object rock-7 sample yard "Rock seven"
  :slots ((mass-kg 3) (kind basalt) (scanned-by rover))
  :shapes ((box 30 25 0 4 4 3 sienna)))

(object rover agent yard "Rover Rex"
  :slots ((home base) (camera nil) (wheels 6 verbose))
  :pdl ("(procedure"
        "  (index (survey {rock-7}))"
        "  (step s1 (scan {rock-7}))"
        "  (step s2 (send-report {base}) (waitfor ?s1))"
        "  (step end (terminate) (waitfor ?s2)))")
  :svars (("(battery rover)" (0 100) (1000 92) (3000 85))
          ("(position rover)" (0 base) (1000 rock-7) (3000 base))))

(object t-scan task rover "Scan rock"
  :uid 1 :description (scan rock-7) :resources (rover) :critical t
  :states ((0 enabled) (1000 ongoing) (2000 terminated)))

(object t-calibrate task t-scan "Calibrate camera"
  :uid 2 :description (calibrate camera) :resources (rover)
  :states ((1000 ongoing) (1400 terminated)))

(object t-report task rover "Send report"
  :uid 3 :description (send-report base) :resources (base) :after (1) :critical t
  :states ((0 pending) (2000 enabled) (2500 ongoing) (3000 terminated)))

(object mon-signal monitor t-report "Signal monitor"
  :summary "waitfor (signal base)"
  :states ((2500 unsatisfied) (3000 satisfied)))

(event 0 "{rover} wakes up at {base}")
(event 1000 "{rover} reaches {rock-7}")
(event 2000 "{rover} finished {t-scan}")
(event 3000 "{base} received the report; {mon-signal} satisfied")
